/*
 * Optional filters for a transaction query, assembled through the nested Builder. Each Builder
 * setter stores one value and returns the Builder for chaining. build hands the Builder to the
 * constructor, which reads its three fields into final fields. Any filter that is never set stays
 * null.
 */
package io.mpos.transactionprovider;

import java.util.Date;

/**
 * Filters for a transaction query; every filter is optional.
 */
public class FilterParameters {

    private final String mCustomIdentifier;
    private final Date mStartDate;
    private final Date mEndDate;

    /**
     * The constructor is package-private, so code outside the package gets instances only from
     * Builder.build. Because the fields are read once here, later Builder calls do not change an
     * object that has already been built.
     */
    FilterParameters(Builder builder) {
        mCustomIdentifier = builder.customIdentifier;
        mStartDate = builder.startDate;
        mEndDate = builder.endDate;
    }

    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public static class Builder {
        String customIdentifier;
        Date startDate;
        Date endDate;

        public Builder customIdentifier(String customIdentifier) {
            this.customIdentifier = customIdentifier;
            return this;
        }

        public Builder startDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }

        /**
         * Each call creates a new object, so one Builder can produce several filter sets, each
         * reflecting the values held at that moment.
         */
        public FilterParameters build() {
            return new FilterParameters(this);
        }
    }
}
