/*
 * Stand-in for the BadgeView library (q.rorbin.badgeview), which Maven Central does not serve.
 * Written from what the app calls: a count badge bound to a target view. Only the members the
 * app uses; each setter returns the badge so that calls chain in any order.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    /** Puts the badge over the top-right corner of the target. */
    Badge bindTarget(View target);

    /** The text of the badge: null hides it, "" shows a plain dot. */
    Badge setBadgeText(String text);

    Badge setShowShadow(boolean showShadow);

    /** Moves the badge in from the target's right edge (x) and down from its top edge (y). */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
