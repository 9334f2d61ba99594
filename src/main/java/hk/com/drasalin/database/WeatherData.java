/*
 * Maps one row of the "weather_data" table: temperature, humidity, a weather code and
 * sunrise/sunset strings tied to a SportsSession. It has no methods, its fields are
 * package-private, and its dates are java.sql.Date rather than java.util.Date.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.sql.Date;

@Table(name = "weather_data")
public class WeatherData extends Model {
    @Column(name = "session")
    SportsSession session;

    @Column(name = "data_created_at")
    Date dataCreatedAt;

    @Column(name = "temperature")
    float temperature;

    @Column(name = "humidity")
    float humidity;

    @Column(name = "weather")
    int weather;

    @Column(name = "sunrise")
    String sunrise;

    @Column(name = "sunset")
    String sunset;

    @Column(name = "created_at")
    Date createdAt;

    @Column(name = "updated_at")
    Date updatedAt;
}
