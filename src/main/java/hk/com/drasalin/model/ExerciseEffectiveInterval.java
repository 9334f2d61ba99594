package hk.com.drasalin.model;

/**
 * A run of samples of an exercise record, given as the indexes of its first and last sample
 * (both included), drawn as one segment of the exercise charts.
 */
public class ExerciseEffectiveInterval {

    public int start;
    public int end;

    public ExerciseEffectiveInterval(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
