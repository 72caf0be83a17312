/*
 * Wraps a server error id and parcels it for Android by writing only that id. Message lookup and
 * the fatal check are left to ApiHelper.
 */
package tm.alashow.ctkm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import tm.alashow.ctkm.rest.ApiHelper;

@JsonIgnoreProperties(ignoreUnknown = true) @NoArgsConstructor @AllArgsConstructor
public class Error implements Parcelable {
    @JsonProperty("id") @Getter private String id;

    /**
     * Reads the single string that writeToParcel writes; the two must stay in step.
     */
    protected Error(Parcel in) {
        id = in.readString();
    }

    public static Error of(final String id) {
        return new Error(id);
    }

    /**
     * Returns whatever int ApiHelper.getErrorMessage maps this error to.
     */
    public int getMessage() {
        return ApiHelper.getErrorMessage(this);
    }

    public boolean matchesId(final String errorId) {
        // A null id never matches, even when errorId is also null.
        return getId() != null && getId().equals(errorId);
    }

    /**
     * Determines whether error is fatal or not
     *
     * @see ApiHelper#isFatalError
     * @return whether error is fatal or not
     */
    public boolean isFatal() {
        return ApiHelper.isFatalError(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // The hash follows the id alone, and is 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
