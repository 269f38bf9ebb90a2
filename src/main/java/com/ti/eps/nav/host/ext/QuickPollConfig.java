package com.ti.eps.nav.host.ext;

import com.ti.eps.nav.host.model.quickpoll.QuickPollType;

/**
 * What a poll started through a {@link QuickPollClient} asks: its type, whether students may
 * answer again, and the prompt.
 */
public class QuickPollConfig {

    private final QuickPollType type;
    private final boolean resubmit;
    private final String prompt;

    /**
     * Values are stored as given, with no null check. There are no setters, so the config stays
     * fixed.
     */
    public QuickPollConfig(QuickPollType type, boolean resubmit, String prompt) {
        this.type = type;
        this.resubmit = resubmit;
        this.prompt = prompt;
    }

    public QuickPollType getType() {
        return type;
    }

    public boolean getResubmit() {
        return resubmit;
    }

    public String getPrompt() {
        return prompt;
    }
}
