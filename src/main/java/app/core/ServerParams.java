/*
 * Reads one JSON object, keeping the string under "params" and skipping every other member; value
 * is left unset.
 */
package app.core;

import android.util.JsonReader;

import java.io.IOException;

public final class ServerParams {

    public final String params;

    public String value;

    public ServerParams(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        // Stays empty if the key is absent; if the key repeats, the last value wins.
        String params = "";
        while (jsonReader.hasNext()) {
            String str = jsonReader.nextName();
            // A null name is treated as empty, so it is skipped like any unknown key.
            String param = str == null ? "" : str;
            if (param.equals("params")) {
                params = jsonReader.nextString();
            } else {
                jsonReader.skipValue();
            }
        }
        this.params = params;
        jsonReader.endObject();
    }
}
