// Stand-in for the UserVoice support SDK (Config): the real one talks to a hosted support
// service, which is not here.
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The support settings; kept as given.
 */
public class Config {
    private final String site;
    private boolean showForum = true;
    private boolean showPostIdea = true;
    private int topicId;
    private Map<String, String> customFields = new HashMap<>();

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public void setShowForum(boolean showForum) {
        this.showForum = showForum;
    }

    public void setShowPostIdea(boolean showPostIdea) {
        this.showPostIdea = showPostIdea;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }
}
