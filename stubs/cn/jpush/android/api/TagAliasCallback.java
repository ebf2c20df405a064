// Stand-in for the JPush alias/tag result callback (cn.jpush.android.api.TagAliasCallback).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0: alias and tags are set. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
