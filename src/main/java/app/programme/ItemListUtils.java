/*
 * Checks whether a list of explore-all items already holds an entry with the same id as a given
 * item, with one static method per item kind (highlight, latest, top pick, upcoming programme).
 * Each method scans the list in order and returns as soon as it finds a match, so a match depends
 * on equal ids, not on the same object.
 */
package app.programme;

import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import java.util.ArrayList;

public final class ItemListUtils {

    public static final Boolean containsHighlight(ArrayList<ExploreAllItemsResponseDataObject.Highlight> fullListData, ExploreAllItemsResponseDataObject.Highlight highlight) {
        // A null candidate or an empty list gives false without calling getId; the list itself
        // must not be null, because isEmpty is called on it.
        if (highlight == null || fullListData.isEmpty()) {
            return false;
        } else {
            for (ExploreAllItemsResponseDataObject.Highlight item : fullListData) {
                // Ids are compared with equals on the candidate's id, so two separate objects with
                // equal ids count as the same item.
                if (highlight.getId().equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as containsHighlight, for latest items.
     */
    public static final Boolean containsLatest(ArrayList<ExploreAllItemsResponseDataObject.Latest> fullListData, ExploreAllItemsResponseDataObject.Latest latest) {
        if (latest == null || fullListData.isEmpty()) {
            return false;
        } else {
            for (ExploreAllItemsResponseDataObject.Latest item : fullListData) {
                if (latest.getId().equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as containsHighlight, for top picks.
     */
    public static final Boolean containsTopPick(ArrayList<ExploreAllItemsResponseDataObject.TopPick> fullListData, ExploreAllItemsResponseDataObject.TopPick topPick) {
        if (topPick == null || fullListData.isEmpty()) {
            return false;
        } else {
            for (ExploreAllItemsResponseDataObject.TopPick item : fullListData) {
                if (topPick.getId().equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Same scan as containsHighlight, for upcoming programmes.
     */
    public static final Boolean containsUpcomingProgramme(ArrayList<ExploreAllItemsResponseDataObject.UpcomingProgramme> fullListData, ExploreAllItemsResponseDataObject.UpcomingProgramme upcomingProgramme) {
        if (upcomingProgramme == null || fullListData.isEmpty()) {
            return false;
        } else {
            for (ExploreAllItemsResponseDataObject.UpcomingProgramme item : fullListData) {
                if (upcomingProgramme.getId().equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
