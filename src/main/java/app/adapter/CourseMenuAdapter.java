/*
 * Turns a course menu's tree of roots into a flat list of folder and lesson rows and displays
 * them. The list is built in an AsyncTask. A full load, started by the constructor and by
 * setCourseAndMenu, replaces every row. A folder toggle flips that folder's expanded flag,
 * rebuilds in the background, diffs against the previous build and dispatches only the changes on
 * the main thread. Lesson selection is not kept in the rows but in selectState on
 * courseMenu.nodes, which selectPosition and clearSelection edit before a full rebind.
 */
package app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.recyclerview.viewholder.CourseFolderHolder;
import com.bravano.vvportal.recyclerview.viewholder.CourseLessonHolder;

import listener.LessonActionListener;

import model.BookItem;

import coursemenu.CourseMenu;
import coursemenu.MenuItem;
import coursemenu.MenuNode;

import menubuilder.MenuBuilder;

import java.util.ArrayList;

public class CourseMenuAdapter extends RecyclerView.Adapter implements CourseFolderHolder.OnToggleListener {

    private final LayoutInflater inflater;
    /**
     * These are the rows on screen. Within this class the list is refilled in place, never
     * reassigned, and only on the main thread after a task finishes.
     */
    public ArrayList<MenuNode> items;

    private BookItem course;
    private CourseMenu courseMenu;
    /**
     * The list that the last background build made. Only the background tasks, which run one at
     * a time, read and set it, so each diff starts from the list the previous task left.
     */
    private ArrayList<MenuNode> builtItems;

    private LessonActionListener listener;
    private OnMenuLoadedListener callback;
    private final boolean hasCheck;
    private final boolean hasButton;

    /**
     * Pixel indents for three nesting levels, read once from the application resources and passed
     * to every folder and lesson holder.
     */
    private final int paddingLeft0;
    private final int paddingLeft1;
    private final int paddingLeft2;

    public CourseMenuAdapter(Context context, BookItem course, CourseMenu courseMenu,
                             boolean hasCheck, boolean hasButton, LessonActionListener listener, OnMenuLoadedListener callback) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.hasCheck = hasCheck;
        this.hasButton = hasButton;
        this.listener = listener;
        this.callback = callback;
        this.course = course;
        this.courseMenu = courseMenu;

        new LoadMenuTask().execute();

        paddingLeft0 = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.course_menu_margin_level_0);
        paddingLeft1 = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.course_menu_margin_level_1);
        paddingLeft2 = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.course_menu_margin_level_2);
    }

    /** 后台构建新菜单 + 计算 DiffUtil */
    private Object[] buildDiffResult() {
        // Compares the previous build with a freshly built list. The result holds the new list at
        // index 0 and the diff at index 1, which applyDiffResult and LoadMenuTask read by
        // position.
        ArrayList<MenuNode> newList = MenuBuilder.build(courseMenu.roots);

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new MenuDiffCallback(builtItems, newList)
        );
        builtItems = newList;

        return new Object[]{newList, diffResult};
    }

    /** 折叠 / 展开文件夹 */
    private void toggleNode(MenuNode node) {
        // A null node, or one whose isLoaded() returns true, is left unchanged and starts no task.
        if (node == null || node.isLoaded()) return;

        boolean isPosLast = false;
        // Flags a folder that is about to expand while it is the last row shown. This reads the
        // final row of items, so at least one row must be present, as it is whenever a folder row
        // exists to be tapped.
        if (!node.expanded && items.get(items.size() - 1).equals(node)) isPosLast = true;

        // The flag is flipped before the task starts because MenuBuilder.build reads the tree in
        // the background and must see the new state.
        node.setExpanded(!node.expanded);
        // isPosLast becomes the task's expandAfterLoad, so the loaded callback fires only after
        // such a last-row folder opens.
        new LoadMenuTask(node, isPosLast).execute();
    }

    /** 主线程应用 diff 结果 */
    private void applyDiffResult(Object[] result) {
        ArrayList<MenuNode> newList = (ArrayList<MenuNode>) result[0];
        DiffUtil.DiffResult diff = (DiffUtil.DiffResult) result[1];
        diff.dispatchUpdatesTo(this);

        // Refilling the existing list keeps the same object that the public items field points to.
        items.clear();
        items.addAll(newList);
    }

    @Override
    public void onFolderToggle(MenuNode node) {
        toggleNode(node);
    }

    @Override
    public int getItemCount() {
        // With no menu the adapter reports zero rows, even if items still holds old ones.
        return null != courseMenu ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    public void setCourseAndMenu(BookItem course, CourseMenu courseMenu) {
        this.courseMenu = courseMenu;
        this.course = course;
        new LoadMenuTask().execute();
    }

    public void clearSelection() {
        // The selected lesson is reset before the loop stops.
        for (MenuItem menuItem : courseMenu.nodes) {
            if (menuItem.isLesson() && menuItem.selectState == 1) {
                menuItem.selectState = 0;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        // position indexes courseMenu.nodes, not the on-screen rows, and an index outside it is
        // ignored: with 5 nodes, position 5 does nothing. The first selected lesson found is
        // cleared, and then the node at position is marked 1 whether or not it is a lesson.
        if (position >= 0 && position < courseMenu.nodes.size()) {

            for (MenuItem menuItem : courseMenu.nodes) {
                if (menuItem.isLesson() && menuItem.selectState == 1) {
                    menuItem.selectState = 0;
                    break;
                }
            }

            MenuItem menuItem = courseMenu.nodes.get(position);
            menuItem.selectState = 1;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuNode item = items.get(position);
        // posLast is true only for the final row, and only lesson rows use it.
        boolean posLast = position == getItemCount() - 1;
        if (holder instanceof CourseFolderHolder) {
            ((CourseFolderHolder) holder).bind(item, course, courseMenu);
        } else if (holder instanceof CourseLessonHolder) {
            ((CourseLessonHolder) holder).bind(item, course, courseMenu, posLast);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // View type 1 gives a folder row, which receives this adapter as its toggle listener so
        // that taps reach toggleNode. Any other type gives a lesson row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_course_menu_folder, parent, false);
            holder = new CourseFolderHolder(view, hasCheck, this, paddingLeft0, paddingLeft1, paddingLeft2);
        } else {
            View view = inflater.inflate(R.layout.holder_course_menu_lesson, parent, false);
            holder = new CourseLessonHolder(view, hasCheck, hasButton, listener, paddingLeft0, paddingLeft1, paddingLeft2);
        }

        return holder;
    }

    public interface OnMenuLoadedListener {
        void onMenuLoaded();
    }

    private class LoadMenuTask extends AsyncTask<Void, Void, Object[]> {

        /**
         * True for a full reload from the no-argument constructor, and false for a toggle started
         * through toggleNode.
         */
        private boolean initialLoad;
        private final boolean expandAfterLoad;
        private final MenuNode targetNode;
        /**
         * The toggled node's row in the new list, or -1 when it is not found there.
         */
        private int selectedIndex = -1;

        LoadMenuTask() {
            initialLoad = true;
            targetNode = null;
            expandAfterLoad = false;
        }

        LoadMenuTask(MenuNode node, boolean expand) {
            initialLoad = false;
            targetNode = node;
            expandAfterLoad = expand;
        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            // A full reload skips the diff, so its result array holds only the list, none for a
            // null menu.
            if (initialLoad) {
                ArrayList<MenuNode> newList = courseMenu != null ? MenuBuilder.build(courseMenu.roots) : null;
                builtItems = newList;
                return new Object[]{newList};
            }

            Object[] result = buildDiffResult();

            if (targetNode == null) return result;

            ArrayList<MenuNode> newList = (ArrayList<MenuNode>) result[0];
            int listSize = newList.size();

            // Finds the first row equal to the toggled node. If that node sits at row 3,
            // onPostExecute rebinds row 3 after the diff, whatever the diff reported for that row.
            for (int i = 0; i < listSize; i++) {
                MenuNode node = newList.get(i);
                if (node.equals(targetNode)) {
                    selectedIndex = i;
                    break;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Runs on the main thread. A toggle result is read as a list plus a diff and a
            // full-load result as the list alone, matching the two shapes doInBackground returns.
            if (!initialLoad) {
                applyDiffResult(result);
                if (selectedIndex != -1) notifyItemChanged(selectedIndex);

                if (null != callback && expandAfterLoad) callback.onMenuLoaded();
            } else {
                items.clear();

                ArrayList<MenuNode> newList = (ArrayList<MenuNode>) result[0];

                // A null list, which comes from a null menu, leaves the adapter with no rows.
                if (null != newList) items.addAll(newList);

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets DiffUtil compare two builds. A null list counts as empty, so a diff against an absent
     * earlier build reports every new row as inserted. Both checks use equals, so a row matched as
     * the same item is also treated as unchanged and is not rebound by the diff.
     */
    private class MenuDiffCallback extends DiffUtil.Callback {

        private final ArrayList<MenuNode> oldList;
        private final ArrayList<MenuNode> newList;

        public MenuDiffCallback(ArrayList<MenuNode> oldList, ArrayList<MenuNode> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return null != oldList ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return null != newList ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
        }
    }
}
