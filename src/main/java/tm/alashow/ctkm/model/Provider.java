/*
 * Describes a payment provider: its name, logo, amount limits in hundredths and the Format that
 * rules how an account is typed. Jackson reads it from JSON, Android passes it between components
 * as a Parcelable, and FastAdapter draws it as a row whose logo Picasso loads. Format checks
 * account input by regex or by mask, builds the info text for the account step, and turns its
 * allowed-amounts string into numbers.
 */
package tm.alashow.ctkm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;

import mask.MaskFormat;

import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.view.autofit.AutofitHelper;

import app.util.AppUtils;

@JsonIgnoreProperties(ignoreUnknown = true) @NoArgsConstructor
public class Provider extends AbstractItem implements Parcelable {
    /**
     * The JSON key id fills globalId; id is local and has no JSON mapping.
     */
    @JsonProperty("id") @Getter private long globalId;
    private long id;
    @Getter @JsonProperty("label") private String name;

    /**
     * Min / Max amounts for this provider, in cents
     */
    @Getter @JsonProperty("min") private long min;
    @Getter @JsonProperty("max") private long max;
    @Getter @JsonProperty("logo") private String logo;
    /**
     * Has no JSON annotation; it is set through setHidden and parcelled as one byte.
     */
    @Getter private boolean hidden;

    /**
     * Format/mask for the account input
     */
    @Getter @JsonProperty("format") private Format format;

    public Provider(final long id, final long globalId, final String name, final long min, final long max, final String logo, final Format format, final boolean hidden) {
        this.id = id;
        this.globalId = globalId;
        this.name = name;
        this.min = min;
        this.max = max;
        this.logo = logo;
        this.format = format;
        this.hidden = hidden;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, globalId, name, min,
     * max, format, logo, hidden. Changing only one side scrambles the values.
     */
    protected Provider(Parcel in) {
        id = in.readLong();
        globalId = in.readLong();
        name = in.readString();
        min = in.readLong();
        max = in.readLong();
        format = in.readParcelable(Format.class.getClassLoader());
        logo = in.readString();
        hidden = in.readByte() != 0;
    }

    public Provider setHidden(final boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public long getMaxUnits() {
        // Integer division drops the hundredths: a max of 12550 gives 125.
        return this.getMax() / 100;
    }

    public long getMinUnits() {
        return this.getMin() / 100;
    }

    public String getHttpLogo() {
        // Rewrites an https logo address to http for the load in bindView; logo must not be null.
        return logo.replace("https://", "http://");
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getType() {
        return R.id.provider;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_provider;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, List list) {
        super.bindView(holder, list);

        final Provider item = this;
        ViewHolder h = (ViewHolder) holder;

        h.name.setText(item.getName());
        // Picasso loads the logo asynchronously into the reused ImageView.
        Picasso.get()
                .load(getHttpLogo())
                .into(h.logo);

        AutofitHelper.create(h.name);
    }

    @Override
    public void unbindView(RecyclerView.ViewHolder holder) {
        super.unbindView(holder);

        ViewHolder h = (ViewHolder) holder;

        h.name.setText(null);
        // Clears the image so a recycled row does not keep showing this provider's logo.
        h.logo.setImageDrawable(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(globalId);
        dest.writeString(name);
        dest.writeLong(min);
        dest.writeLong(max);
        // This order must match the Parcel constructor above.
        dest.writeParcelable(format, flags);
        dest.writeString(logo);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    /**
     * Input rules for the account field. Jackson fills the annotated fields; pattern is not
     * parcelled and is rebuilt on first use after unparcelling.
     */
    @NoArgsConstructor @Getter
    public static class Format implements Parcelable {
        /**
         * Input hint
         */
        @JsonProperty("placeholder") private String placeholder;
        /**
         * Input prefix
         */
        @JsonProperty("prefix") private String prefix;
        /**
         * Regex for input
         */
        @JsonProperty("regex") private String regex;
        /**
         * Mask for input
         */
        @JsonProperty("mask") private String mask;
        /**
         * Allowed amounts as comma-separated values (e.g. "1,5,10")
         * Empty when not set
         */
        @JsonProperty("allowed_amounts") private String allowedAmounts = "";

        private Pattern pattern;

        /**
         * Unlike the public constructor, this keeps the parcelled allowedAmounts as read, with no
         * trimming and no null replacement.
         */
        protected Format(Parcel in) {
            placeholder = in.readString();
            prefix = in.readString();
            regex = in.readString();
            mask = in.readString();
            allowedAmounts = in.readString();
        }

        public Format(final String placeholder, final String prefix, final String regex, final String mask, final String allowedAmounts) {
            this.placeholder = placeholder;
            this.prefix = prefix;
            this.regex = regex;
            this.mask = mask;
            // Null or empty becomes "", and anything else is trimmed, e.g. " 5,10 " becomes
            // "5,10".
            this.allowedAmounts = AppUtils.isEmpty(allowedAmounts) ? "" : allowedAmounts.trim();
        }

        public boolean isValidInput(final String value) {
            // Empty input is rejected before the regex runs. matches needs the whole value to fit,
            // so with regex 6\d{7} the input 61234567 passes and x61234567 fails.
            return !AppUtils.isEmpty(value) && getPattern().matcher(value).matches();
        }

        public Pattern getPattern() {
            // Compiled once and cached; a regex that Pattern cannot compile throws
            // PatternSyntaxException here on first use.
            if (pattern == null) {
                pattern = Pattern.compile(getRegex());
            }
            return pattern;
        }

        public boolean hasAllowedAmounts() {
            return !AppUtils.isEmpty(allowedAmounts);
        }

        public String getAllowedAmounts() {
            // Null reads as an empty string.
            return allowedAmounts == null ? "" : allowedAmounts;
        }

        /**
         * Splits on commas, trims each part, skips blank parts and logs parts that are not whole
         * numbers; e.g. " 1, ,x,10" gives [1, 10] with one warning. Returns null when nothing
         * parses, so "x" passes hasAllowedAmounts but gives null here.
         */
        public long[] parseAllowedAmounts() {
            if (AppUtils.isEmpty(allowedAmounts)) {
                return null;
            }

            final String[] rawAmounts = allowedAmounts.split(",");
            List<Long> parsed = new ArrayList<>();

            for (String raw : rawAmounts) {
                if (raw == null) {
                    continue;
                }

                final String trimmed = raw.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }

                try {
                    parsed.add(Long.parseLong(trimmed));
                } catch (NumberFormatException ex) {
                    Log.w(Provider.class.getSimpleName(), "Invalid allowed amount: " + trimmed);
                }
            }

            if (parsed.isEmpty()) {
                return null;
            }

            long[] amounts = new long[parsed.size()];
            for (int i = 0; i < parsed.size(); i++) {
                amounts[i] = parsed.get(i);
            }
            return amounts;
        }

        public boolean isMaskValid() {
            try {
                // Building a MaskFormat is the only test of the mask. Any exception marks the mask
                // invalid, and the test is rebuilt on every call.
                new MaskFormat(getMask());
                return true;
            } catch (Exception e) {
                Logger.w("Provider's mask is invalid! Will fallback to text watcher.");
                return false;
            }
        }

        /**
         * True when the account is typed through the mask. With no mask, or one MaskFormat
         * rejects, the account is typed as raw text and checked by the regex alone.
         */
        public boolean hasAccountPattern() {
            // The empty check comes first, so no MaskFormat is built for a missing mask.
            return !AppUtils.isEmpty(mask) && isMaskValid();
        }

        /**
         * The mask the account watcher formats the input by.
         */
        public String getAccountPattern() {
            return mask;
        }

        /**
         * True when the amount step offers only the preset amounts (the same test as
         * parseAllowedAmounts), so nothing is typed after the account: the keyboard opened for
         * the account field is hidden rather than moved to the amount field.
         */
        public boolean isToAccountDisabled() {
            return parseAllowedAmounts() != null;
        }

        /**
         * Shown on the account step: the prefix and the placeholder, e.g. "+993 61234567". A
         * missing part is left out, and with neither the text is empty.
         */
        public String getInfoText() {
            StringBuilder info = new StringBuilder();
            if (!AppUtils.isEmpty(prefix)) {
                info.append(prefix);
            }
            if (!AppUtils.isEmpty(placeholder)) {
                // The space goes in only when a prefix came first.
                if (info.length() > 0) {
                    info.append(' ');
                }
                info.append(placeholder);
            }
            return info.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(placeholder);
            dest.writeString(prefix);
            dest.writeString(regex);
            dest.writeString(mask);
            dest.writeString(allowedAmounts);
        }

        public static final Creator<Format> CREATOR = new Creator<Format>() {
            @Override
            public Format createFromParcel(Parcel in) {
                return new Format(in);
            }

            @Override
            public Format[] newArray(int size) {
                return new Format[size];
            }
        };
    }

    /**
     * ButterKnife.bind fills both fields by view id, and fails when a row layout lacks one of
     * them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name) TextView name;
        @BindView(R.id.logo) ImageView logo;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
