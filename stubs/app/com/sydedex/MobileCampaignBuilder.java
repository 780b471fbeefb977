// Stand-in for the chat SDK's (com.sydedex, not served here) announcements screen options.
package com.sydedex;

public class MobileCampaignBuilder {
    private final String title;

    private MobileCampaignBuilder(Builder builder) {
        this.title = builder.title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MobileCampaignBuilder build() {
            return new MobileCampaignBuilder(this);
        }
    }
}
