/*
 * Robolectric UI tests for the captain's personnel-transfer, overtime and shift-adjustment
 * screens, all hosted in MainNewActivity and backed by the database reached through
 * AppTestSupport.server(). Each test logs in, navigates by clicking real views, and then uses
 * waitFor to poll until an asynchronous reply shows in an expandable list, a list or grid adapter,
 * a dialog or a toast. The helpers read screens by rendering adapter views fresh and joining their
 * TextView texts, so the assertions compare plain strings. Tests insert and change rows, and
 * restore deletes or resets them after each test, so every test starts from the same seeded state:
 * two pending transfers and one running.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.ui.activity.CaptainManageActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainNewActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PointAdjustmentInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.pointadjustment.AdjustmentApplyFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.pointadjustment.AdjustmentNoticeFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager.LaunchPerTransferCommitFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager.LaunchPerTransferFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager.PointPerTransferRecordFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegionalTest {

    @BeforeClass
    public static void startServer() {
        // Called once before any test so whatever server() prepares exists before the first login;
        // the result is not kept because every use calls server() again.
        AppTestSupport.server();
    }

    /** Puts the seeded transfers and overtime applications back. */
    @After
    public void restore() throws Exception {
        standin.Db db = AppTestSupport.server().db;
        // Keeps only the person assignments of items 3 and 4, so people added to any other item by
        // a test are dropped.
        db.update("DELETE FROM mobilization_users WHERE mobilization_log_item_id NOT IN (3, 4)");
        // Items and transfers with ids of 100 and above are treated as test-made, which keeps the
        // seeded rows below 100.
        db.update("DELETE FROM mobilization_items WHERE mobilization_log_item_id >= 100");
        db.update("DELETE FROM mobilizations WHERE mobilization_log_id >= 100");
        // Puts every transfer back to status '1', undoing whatever status a test wrote, such as
        // ending one.
        db.update("UPDATE mobilizations SET status = '1'");
        // Keeps only the first overtime application, so the overtime list again starts with the
        // seeded entry.
        db.update("DELETE FROM overtime_applications WHERE overtime_id > 1");
    }

    /** Logs the captain in and opens 队长管理 → 人员调动, with its list loaded. */
    private static MainNewActivity overview() {
        // Walks the real menus: login, then the home screen, then the captain's menu grid, then
        // the transfer screen.
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "captain", "123456");
        MainActivity main = next(MainActivity.class);
        // The home screen's group row turns visible once it has loaded, and only then is the menu
        // text clickable.
        waitFor(() -> main.findViewById(R.id.groupLl).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.dzgl_tv));
        // The grid item at position 3 opens the transfer overview, which the next line picks up.
        CaptainManageActivity captain = next(CaptainManageActivity.class);
        ((AbsListView) captain.findViewById(R.id.gv)).performItemClick(null, 3, 3);
        MainNewActivity act = next(MainNewActivity.class);
        // group returns "" until the adapter has data, so this waits for the loaded list rather
        // than the empty screen.
        waitFor(() -> group(act, 1).startsWith("正在执行"));
        return act;
    }

    /**
     * Logs in first so a session exists, then builds MainNewActivity straight from the given
     * extras, skipping the menus; setClass lets callers pass a bare Intent.
     */
    private static MainNewActivity start(Intent intent) {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "captain", "123456");
        next(MainActivity.class);
        return Robolectric.buildActivity(MainNewActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainNewActivity.class)).setup().get();
    }

    /**
     * The fragment currently in the content frame; tests poll its type or view to notice a screen
     * change.
     */
    private static Fragment top(MainNewActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragmentFl);
    }

    /**
     * Renders the header view of group g through the adapter and reads its text. It returns ""
     * when the list is absent, no adapter is set, or g is out of range (for example g = 2 with two
     * groups), so waitFor predicates can call it before data arrives without throwing.
     */
    private static String group(MainNewActivity act, int g) {
        ExpandableListView elv = act.findViewById(R.id.elv);
        ExpandableListAdapter adapter = elv == null ? null : elv.getExpandableListAdapter();
        return adapter == null || g >= adapter.getGroupCount() ? "" : ((TextView) adapter.getGroupView(g, true, null, elv)
                .findViewById(R.id.groupTv)).getText().toString();
    }

    /**
     * Renders each child row of group g and joins the rows with newlines; unlike group, it expects
     * the list and its adapter to exist.
     */
    private static String children(MainNewActivity act, int g) {
        ExpandableListView elv = act.findViewById(R.id.elv);
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < elv.getExpandableListAdapter().getChildrenCount(g); c++) {
            sb.append(text(elv.getExpandableListAdapter().getChildView(g, c, false, null, elv))).append("\n");
        }
        return sb.toString();
    }

    private static void openChild(MainNewActivity act, int g, int c) {
        ExpandableListView elv = act.findViewById(R.id.elv);
        // The packed position is turned into a flat position that counts the expanded group
        // headers above it, so the click lands on child c and not on a header.
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        // Runs the work posted by the click before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** All texts under v, joined with "|". */
    private static String text(View v) {
        // Depth-first walk: a TextView ends the branch, so a row with TextViews "A" and "B" yields
        // "A|B|", and any leaf that is not text yields "".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The texts of the rows of the list or grid with that id in the top screen. */
    private static String rows(View root, int id) {
        // Each row is built fresh with no convertView, so the result reflects the adapter's
        // current data even when nothing has been laid out; if there is no adapter, it returns "".
        AbsListView lv = root.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(text(lv.getAdapter().getView(i, null, lv))).append("\n");
        }
        return sb.toString();
    }

    /** Waits for the list with that id to show a row starting with name, and taps it. */
    private static void tapRow(View root, int id, String name) {
        // Waits until the name is somewhere in the list, then taps the first row whose text starts
        // with it, passing the index both as position and as id.
        waitFor(() -> rows(root, id).contains(name));
        AbsListView lv = root.findViewById(id);
        int i = 0;
        while (!text(lv.getAdapter().getView(i, null, lv)).startsWith(name)) {
            i++;
        }
        lv.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Picks item index of the list dialog on top. */
    private static void choose(int index) {
        // Only a support-library AlertDialog passes the instanceof check, so a platform dialog
        // left on top keeps this waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the time picker of tv and confirms the current time moved by days. */
    private static void pickTime(View tv, int days) {
        // Its picker is a platform AlertDialog, unlike the list dialogs that choose handles.
        click(tv);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker dp = find(dialog.getWindow().getDecorView());
        Calendar cal = Calendar.getInstance();
        // The date is today plus days, for example days = 1 gives tomorrow; Calendar.MONTH is
        // zero-based, which matches what DatePicker.updateDate expects.
        cal.add(Calendar.DAY_OF_MONTH, days);
        dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DatePicker find(View v) {
        // Depth-first search that returns the first DatePicker under v, or null; the loop does not
        // descend once v itself is the picker.
        for (int i = 0; !(v instanceof DatePicker) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker dp = find(((ViewGroup) v).getChildAt(i));
            if (dp != null) {
                return dp;
            }
        }
        return v instanceof DatePicker ? (DatePicker) v : null;
    }

    /**
     * Presses the positive button of the newest support dialog and runs the work it posts.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void awaitToast(String text) {
        // Compares only the newest toast, so a toast with the same text left by an earlier step
        // would satisfy this at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void overviewListsTransfersAndRefreshes() throws Exception {
        // The seeded data gives two pending transfers and one running, and the header counts below
        // check exactly that.
        MainNewActivity act = overview();
        assertEquals("驻点人员调动", ((TextView) act.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("待分配调动任务：2 项", group(act, 0));
        assertEquals("正在执行的调动：1 项", group(act, 1));
        assertEquals(View.VISIBLE, act.findViewById(R.id.addPerTransferTv).getVisibility());
        assertTrue(children(act, 0).startsWith("驻点支援|被支援驻点：星河商场|发起人：王芳|人员需求：2名|人员到位数：0 名|"));

        // Giving transfer 2 a person moves it from the pending group to the running group once the
        // list reloads, as the final assertions check.
        AppTestSupport.server().db.update("INSERT INTO mobilization_users VALUES (2, 'U004')");
        ((SwipeRefreshLayout.OnRefreshListener) top(act)).onRefresh();
        // the list is scrolled while the reply is on its way
        AbsListView elv = act.findViewById(R.id.elv);
        // Four half-height scrolls while the reload is still in flight check that the list
        // survives new data arriving mid-scroll.
        for (int i = 0; i < 4; i++) {
            elv.scrollListBy(elv.getHeight() / 2);
        }
        waitFor(() -> group(act, 1).equals("正在执行的调动：2 项"));
        assertEquals("待分配调动任务：1 项", group(act, 0));
    }

    @Test
    public void launchTransferListsItInTheOverview() {
        // Fills the launch form (type, supported point, start date tomorrow, two people), then
        // picks a supporting point and one person before committing.
        MainNewActivity act = overview();
        click(act.findViewById(R.id.addPerTransferTv));
        waitFor(() -> top(act) instanceof LaunchPerTransferFragment);
        View form = top(act).getView();
        ((RadioButton) form.findViewById(R.id.typeRb1)).setChecked(true);
        click(form.findViewById(R.id.pointNameTv));
        // Item 1 of the point dialog is the point that the commit screen names as the supported
        // one.
        choose(1);
        pickTime(form.findViewById(R.id.startTimeTv), 1);
        ((TextView) form.findViewById(R.id.userCountEt)).setText("2");
        click(form.findViewById(R.id.nextTv));
        waitFor(() -> top(act) instanceof LaunchPerTransferCommitFragment);
        View commit = top(act).getView();
        assertEquals("被支援驻点：星河商场", ((TextView) commit.findViewById(R.id.pointNameTv)).getText().toString());
        // no supporting point yet: neither a slot nor the commit goes on
        ((AbsListView) commit.findViewById(R.id.gv)).performItemClick(null, 0, 0);
        assertEquals("请选择支援驻点！", ShadowToast.getTextOfLatestToast());
        click(commit.findViewById(R.id.commitTv));
        assertEquals("请选择支援驻点！", ShadowToast.getTextOfLatestToast());

        click(commit.findViewById(R.id.selPointTv));
        // Item 0 becomes the supporting point, and picking it unlocks the person slots and the
        // commit.
        choose(0);
        assertEquals("支援驻点：阳光小区", ((TextView) commit.findViewById(R.id.selPointTv)).getText().toString());
        ((AbsListView) commit.findViewById(R.id.gv)).performItemClick(null, 0, 0);
        // Tapping a slot replaces the screen with the person picker, so this waits until the top
        // view differs from the form.
        waitFor(() -> top(act).getView() != commit);
        tapRow(top(act).getView(), R.id.gv, "赵磊");
        waitFor(() -> top(act) instanceof LaunchPerTransferCommitFragment);
        // One person is chosen, so the grid shows that person followed by one empty add slot.
        assertEquals("赵磊|\n点击添加人员|\n", rows(commit, R.id.gv));
        click(commit.findViewById(R.id.commitTv));
        awaitToast("提交成功！");
        // The new transfer joins the pending group, raising its count from 2 to 3.
        waitFor(() -> group(act, 0).equals("待分配调动任务：3 项"));
        assertTrue(children(act, 0).contains("驻点支援|被支援驻点：星河商场|发起人：李强|人员需求：2名|人员到位数：1 名|"));
    }

    @Test
    public void respondFillsTheTransferWhichThenOpensReadOnly() {
        // Answers the first pending transfer: both of its empty slots are filled, then the
        // transfer moves to the running group and reopens without a commit button.
        MainNewActivity act = overview();
        openChild(act, 0, 0);
        waitFor(() -> top(act) instanceof LaunchPerTransferCommitFragment && top(act).getView() != null);
        View form = top(act).getView();
        // Two empty slots match the two people the transfer asks for.
        waitFor(() -> rows(form, R.id.gv).equals("点击添加人员|\n点击添加人员|\n"));
        assertEquals("响应人员调动", ((TextView) form.findViewById(R.id.titleTv)).getText().toString());
        ((AbsListView) form.findViewById(R.id.gv)).performItemClick(null, 0, 0);
        waitFor(() -> top(act).getView() != form);
        tapRow(top(act).getView(), R.id.gv, "张伟");
        waitFor(() -> top(act).getView() == form);
        ((AbsListView) form.findViewById(R.id.gv)).performItemClick(null, 1, 1);
        waitFor(() -> top(act).getView() != form);
        View people = top(act).getView();
        waitFor(() -> rows(people, R.id.gv).contains("陈静"));
        // the one in slot 1 is not offered again; one already out on support is marked
        assertFalse(rows(people, R.id.gv).contains("张伟"));
        assertTrue(rows(people, R.id.gv).contains("陈静\n（已调配支援）|"));
        tapRow(people, R.id.gv, "赵磊");
        waitFor(() -> top(act).getView() == form);
        click(form.findViewById(R.id.commitTv));
        awaitToast("提交成功！");
        waitFor(() -> group(act, 1).equals("正在执行的调动：2 项"));
        assertEquals("待分配调动任务：1 项", group(act, 0));

        // After the commit, the answered transfer is the second child of the running group and
        // opens read-only.
        openChild(act, 1, 1);
        waitFor(() -> top(act) instanceof LaunchPerTransferCommitFragment && top(act).getView() != null);
        View info = top(act).getView();
        waitFor(() -> rows(info, R.id.gv).equals("张伟|\n赵磊|\n"));
        assertEquals("人员调动信息", ((TextView) info.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.commitTv).getVisibility());
    }

    @Test
    public void terminateSameCaptainTransfer() {
        // Opens the second pending transfer, whose tools text offers ending it; confirming drops
        // the pending count from 2 to 1.
        MainNewActivity act = overview();
        openChild(act, 0, 1);
        waitFor(() -> top(act) instanceof LaunchPerTransferCommitFragment && top(act).getView() != null);
        TextView tools = top(act).getView().findViewById(R.id.toolsTv);
        waitFor(() -> tools.getVisibility() == View.VISIBLE);
        assertEquals("终止调动", tools.getText().toString());
        click(tools);
        confirm();
        awaitToast("终止调动成功！");
        waitFor(() -> group(act, 0).equals("待分配调动任务：1 项"));
    }

    @Test
    public void historyListsFinishedTransfers() {
        // The tools text on the overview leads to the record of finished transfers.
        MainNewActivity act = overview();
        click(act.findViewById(R.id.toolsTv));
        waitFor(() -> top(act) instanceof PointPerTransferRecordFragment && top(act).getView() != null);
        View view = top(act).getView();
        waitFor(() -> !rows(view, R.id.lv).isEmpty());
        assertTrue(rows(view, R.id.lv).startsWith("驻点支援|被支援驻点：星河商场|发起人：王芳|人员需求：1名  到位：1名|"));
    }

    @Test
    public void overtimeApplicationIsAddedToTheList() {
        // Two points are passed as parcelable extras together with pageType 1, which opens the
        // overtime form directly over those points.
        ArrayList<PointInfo> points = new ArrayList<>();
        for (String[] p : new String[][]{{"P001", "阳光小区"}, {"P002", "星河商场"}}) {
            PointInfo info = new PointInfo();
            info.setPointNO(p[0]);
            info.setPointName(p[1]);
            points.add(info);
        }
        MainNewActivity act = start(new Intent().putExtra("pageType", 1).putParcelableArrayListExtra("pointInfos", points));
        View form = top(act).getView();
        // The seeded application is listed first until the new one is added.
        waitFor(() -> rows(form, R.id.lv).startsWith("加班人员：张伟|驻点：阳光小区|"));
        click(form.findViewById(R.id.selPointTv));
        choose(0);
        click(form.findViewById(R.id.selPerTv));
        waitFor(() -> top(act).getView() != form);
        tapRow(top(act).getView(), R.id.gv, "赵磊");
        waitFor(() -> top(act).getView() == form);
        assertEquals("人员：赵磊", ((TextView) form.findViewById(R.id.selPerTv)).getText().toString());
        // Start tomorrow and end the day after, so the end falls after the start.
        pickTime(form.findViewById(R.id.startTimeTv), 1);
        pickTime(form.findViewById(R.id.endTimeTv), 2);
        click(form.findViewById(R.id.commitTv));
        awaitToast("提交成功！");
        // The new application then heads the list.
        waitFor(() -> rows(form, R.id.lv).startsWith("加班人员：赵磊|驻点：阳光小区|"));
    }

    @Test
    public void adjustmentListsOpenTheApplication() {
        // Starts the adjustment fragments directly on a bare MainNewActivity, then checks that a
        // row opens its detail screen with the memo and two shift rows.
        MainNewActivity act = start(new Intent());
        act.startFragment(new AdjustmentApplyFragment());
        waitFor(() -> top(act) instanceof AdjustmentApplyFragment && top(act).getView() != null);
        View apply = top(act).getView();
        tapRow(apply, R.id.lv, "阳光小区");
        PointAdjustmentInfoActivity info = next(PointAdjustmentInfoActivity.class);
        waitFor(() -> ((TextView) info.findViewById(R.id.memoTv)).getText().toString().equals("调整说明：东门岗提前一小时交班"));
        assertEquals("白班|07:00 - 15:00|\n中班|15:00 - 23:00|\n", rows(info.getWindow().getDecorView(), R.id.lv));

        act.startFragment(new AdjustmentNoticeFragment());
        waitFor(() -> top(act) instanceof AdjustmentNoticeFragment && top(act).getView() != null);
        View notice = top(act).getView();
        waitFor(() -> rows(notice, R.id.lv).startsWith("星河商场|"));
    }
}
