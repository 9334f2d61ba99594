/*
 * Holds a ranking table: heading rows under headings_en and headings_zh, and data as a list of
 * rows, each a list of cell strings. GameRankingDeserializer copies each of the three arrays into
 * new lists in their original order when Util.validateField accepts the key. A rejected key leaves
 * that list null rather than empty. The getters and setters pass the lists themselves, not copies.
 */
package hk.com.drasalin.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameRanking {
    private List<List<String>> data;
    private List<String> headingsEn;
    private List<String> headingsZh;

    public static class GameRankingDeserializer implements JsonDeserializer<GameRanking> {
        public GameRanking deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            GameRanking gameRanking = new GameRanking();
            if (Util.validateField(jsonObject.get("headings_en"))) {
                JsonArray jsonArray = jsonObject.get("headings_en").getAsJsonArray();
                List<String> headings = new ArrayList<>();
                // Each heading element is read with getAsString, which Gson allows only for
                // primitives or single-element arrays and otherwise throws.
                for (JsonElement jsonElement : jsonArray) {
                    headings.add(jsonElement.getAsString());
                }
                gameRanking.headingsEn = headings;
            }
            if (Util.validateField(jsonObject.get("headings_zh"))) {
                JsonArray jsonArray = jsonObject.get("headings_zh").getAsJsonArray();
                List<String> headings = new ArrayList<>();
                for (JsonElement jsonElement : jsonArray) {
                    headings.add(jsonElement.getAsString());
                }
                gameRanking.headingsZh = headings;
            }
            JsonArray jsonArray;
            if (Util.validateField(jsonObject.get("data"))) {
                jsonArray = jsonObject.get("data").getAsJsonArray();
                List<List<String>> resultArray = new ArrayList<>();
                // Every element of data must itself be an array. Each row keeps its own length, so
                // a two-cell row and a five-cell row both pass through unchanged.
                for (JsonElement element : jsonArray) {
                    List<String> celllist = new ArrayList<>();
                    for (JsonElement element2 : element.getAsJsonArray()) {
                        celllist.add(element2.getAsString());
                    }
                    resultArray.add(celllist);
                }
                gameRanking.data = resultArray;
            }
            return gameRanking;
        }
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this ranking.
     */
    public List<List<String>> getData() {
        return this.data;
    }

    public List<String> getHeadingsEn() {
        return this.headingsEn;
    }

    public List<String> getHeadingsZh() {
        return this.headingsZh;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }

    public void setHeadingsEn(List<String> headingsEn) {
        this.headingsEn = headingsEn;
    }

    public void setHeadingsZh(List<String> headingsZh) {
        this.headingsZh = headingsZh;
    }
}
