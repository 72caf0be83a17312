/*
 * Carries the fields of an update-check request under the JSON names the server expects, and nests
 * Update, the shape of the reply read back for it. createDefault fills the request with a fixed
 * app id and version plus the locale language from Config.
 */
package tm.alashow.ctkm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import tm.alashow.ctkm.Config;

public class CheckUpdate {
    @JsonProperty("app_id") private String appId;
    @JsonProperty("app_version") private int appVersion;
    @JsonProperty("app_version_name") private String appVersionName;
    @JsonProperty("locale") private String locale;

    public CheckUpdate(String appId, int versionCode, String versionName, String locale) {
        this.appId = appId;
        this.appVersion = versionCode;
        this.appVersionName = versionName;
        this.locale = locale;
    }

    /**
     * Builds a request with a fixed app id, version code 15 and version name, plus the current
     * locale from Config.
     */
    public static CheckUpdate createDefault() {
        return new CheckUpdate("your.app.id", 15, "1.2.5-13f2ac5", Config.getLocaleLanguage());
    }

    /**
     * Unknown reply fields are skipped, so extra server fields do not break parsing; Jackson sets
     * each field directly from its JSON name, as there are no setters.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Update {
        @JsonProperty("id") private long id;
        @JsonProperty("title") private String title;
        @JsonProperty("message") private String message;
        @JsonProperty("url") private String url;
        @JsonProperty("persistent") private boolean persistent;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public boolean isPersistent() {
            return persistent;
        }
    }
}
