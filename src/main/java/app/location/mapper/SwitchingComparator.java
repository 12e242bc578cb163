/*
 * Implements many unrelated sort orders behind one Comparator and picks the rule from the integer
 * kind fixed at construction. Each compare call casts both arguments to the type its rule expects,
 * so an instance must only sort elements of that type or the cast throws ClassCastException. Most
 * rules order ascending by one field through Kotlin compareValues, which treats null as smaller
 * than any value. Several rules swap the arguments to sort in descending order. Kind 19 and any
 * unmatched kind use multi-step or computed keys.
 */
package app.location.mapper;

import io.sentry.android.replay.ReplayFrame;
import io.sentry.rrweb.RRWebEvent;
import measurement.ConnectionInfo;
import measurement.ItemSortKey;
import measurement.SortableItem;

import views.ViewDepth;
import views.ViewTagMap;

import android.net.wifi.ScanResult;
import android.view.View;

import java.util.Comparator;
import java.util.WeakHashMap;

import jobs.JobResult;
import kotlin.comparisons.ComparisonsKt;
import layout.LayoutItem;
import ranking.RankedItem;
import tasks.ScheduledTask;
import scoring.ScoredEntry;

public final class SwitchingComparator implements Comparator {
    /**
     * Selects the rule used in compare. Values 0 to 19 have their own case, and every other value,
     * including negatives, uses the view-depth rule.
     */
    public final int kind;

    public SwitchingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ComparisonsKt.compareValues(((JobResult) obj).sortOrder(), ((JobResult) obj2).sortOrder());
            case 1:
                return ComparisonsKt.compareValues(((ItemSortKey) obj).sortKey(), ((ItemSortKey) obj2).sortKey());
            case 2:
                // Plain subtraction, where a negative result places obj first. For example, ranks
                // 2 and 5 give -3.
                return ((RankedItem) obj).rank - ((RankedItem) obj2).rank;
            case 3:
                return ((int[]) obj)[0] - ((int[]) obj2)[0];
            case 4:
                // The arguments are swapped, so higher priority sorts first. Cases 5 and 6 repeat
                // this rule.
                return ComparisonsKt.compareValues(((ScheduledTask) obj2).priority, ((ScheduledTask) obj).priority);
            case 5:
                return ComparisonsKt.compareValues(((ScheduledTask) obj2).priority, ((ScheduledTask) obj).priority);
            case 6:
                return ComparisonsKt.compareValues(((ScheduledTask) obj2).priority, ((ScheduledTask) obj).priority);
            case 7:
                return ((View) obj).getTop() - ((View) obj2).getTop();
            case 8:
                // Swapped arguments give descending strength. Case 9 does the same with scan
                // signal level, so a level of -40 sorts before -70.
                return ComparisonsKt.compareValues(((ConnectionInfo) obj2).strength, ((ConnectionInfo) obj).strength);
            case 9:
                return ComparisonsKt.compareValues(((ScanResult) obj2).level, ((ScanResult) obj).level);
            case 10:
                // Relies on the elements' natural ordering, so mixing incomparable types throws
                // ClassCastException.
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 11:
                return ComparisonsKt.compareValues(((SortableItem) obj).position, ((SortableItem) obj2).position);
            case 12:
                return ComparisonsKt.compareValues(((SortableItem) obj).position, ((SortableItem) obj2).position);
            case 13:
                // Same key as cases 11 and 12, but in descending order.
                return ComparisonsKt.compareValues(((SortableItem) obj2).position, ((SortableItem) obj).position);
            case 14:
                return ((String) obj).compareTo((String) obj2);
            case 15:
                return ComparisonsKt.compareValues(((ReplayFrame) obj).timestamp, ((ReplayFrame) obj2).timestamp);
            case 16:
                return ComparisonsKt.compareValues(((RRWebEvent) obj).getTimestamp(), ((RRWebEvent) obj2).getTimestamp());
            case 17:
                return ComparisonsKt.compareValues(((RRWebEvent) obj).getTimestamp(), ((RRWebEvent) obj2).getTimestamp());
            case 18:
                return ((ScoredEntry) obj).score - ((ScoredEntry) obj2).score;
            case 19:
                // Items with a view first, then immediate ones, then higher velocity, then shorter distance.
                LayoutItem item = (LayoutItem) obj;
                LayoutItem layoutItem = (LayoutItem) obj2;
                // Only whether recyclerView is null matters here. When both are null or both are
                // set, the next tie-breaker decides.
                boolean noView = item.recyclerView == null;
                if (noView != (layoutItem.recyclerView == null)) {
                    return noView ? 1 : -1;
                }
                boolean immediate = item.immediate;
                if (immediate != layoutItem.immediate) {
                    return immediate ? -1 : 1;
                }
                int otherVelocity = layoutItem.velocity;
                int velocity = item.velocity;
                // Example: velocities 5 and 3 give 3 - 5 = -2, so the faster item sorts first.
                // Equal velocities fall through to distance in ascending order, so distances 10
                // and 4 give 6 and place the nearer item first.
                return otherVelocity != velocity ? otherVelocity - velocity : item.distance - layoutItem.distance;
            default:
                // Greater depth sorts first.
                View view = (View) obj;
                View otherView = (View) obj2;
                WeakHashMap viewMap = ViewTagMap.viewMap;
                // Depths are floats, so they are compared with relational tests rather than
                // subtraction. Equal depths return 0, so a stable sort keeps their existing order.
                float depth = ViewDepth.depthOf(view);
                float otherDepth = ViewDepth.depthOf(otherView);
                if (depth > otherDepth) {
                    return -1;
                }
                return depth < otherDepth ? 1 : 0;
        }
    }
}
