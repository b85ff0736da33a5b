package com.lorrazo.hkhd_account;

import static com.lorrazo.hkhd_account.MineTestSupport.login;
import static com.lorrazo.hkhd_account.MineTestSupport.open;
import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loggedIn() {
        login("test", "test123");
    }

    /**
     * The id must belong to a TextView or a subclass, or the cast fails.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void type(Activity act, int id, String s) {
        ((EditText) act.findViewById(id)).setText(s);
    }

    private byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(backend.getBaseUrl() + path).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies until read returns -1. The try-with-resources closes the stream even if a
            // read throws.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    @Test
    public void editInfoLoadsAndSavesTheProfile() throws Exception {
        final EditInfoActivity act = open("act://" + EditInfoActivity.class.getName() + "/", EditInfoActivity.class);
        // Waits until the loaded profile is shown before editing, so the edits start from the
        // server's values.
        waitFor(() -> "测试用户".equals(text(act, R.id.et_name)));
        assertEquals("test", text(act, R.id.et_gonghao));
        assertEquals("销售部", text(act, R.id.et_section));
        type(act, R.id.et_name, "测试二");
        type(act, R.id.et_phone, "13900000009");
        act.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous. The screen finishing marks the server's answer, after which the
        // toast and the cached real name are checked.
        waitFor(act::isFinishing);
        assertEquals("修改信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("测试二", UserApp.curApp().getUserRealName());
        // Reopening reloads the profile from the server, so the new name and phone show the save
        // was stored there.
        final EditInfoActivity again = open("act://" + EditInfoActivity.class.getName() + "/", EditInfoActivity.class);
        waitFor(() -> "测试二".equals(text(again, R.id.et_name)));
        assertEquals("13900000009", text(again, R.id.et_phone));
    }

    @Test
    public void editInfoWantsAName() throws Exception {
        final EditInfoActivity act = open("act://" + EditInfoActivity.class.getName() + "/", EditInfoActivity.class);
        waitFor(() -> "测试用户".equals(text(act, R.id.et_name)));
        type(act, R.id.et_name, "");
        act.findViewById(R.id.btn_save).performClick();
        // The empty name is refused at once, with no server call to wait for, and the screen stays
        // open.
        assertEquals("名字不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void newPortraitIsUploadedAndTiedToTheUser() throws Exception {
        // The portrait bytes served before the change, later compared with those served after the
        // upload.
        byte[] before = fetch("ct/utf8cv.nx?cvId=13985&itemId=20001");
        final EditInfoActivity act = open("act://" + EditInfoActivity.class.getName() + "/", EditInfoActivity.class);
        waitFor(() -> "测试用户".equals(text(act, R.id.et_name)));
        act.findViewById(R.id.ll_portrait).performClick();
        // Item 1 of the choice dialog takes the gallery path, starting ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity sa = shadowOf(act);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Each result is fed back to the activity. It answers the picked image by starting a crop,
        // and the crop by uploading the bitmap in its data extra.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap bmp = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        waitFor(() -> "成功修改了头像".equals(ShadowToast.getTextOfLatestToast()));
        byte[] after = fetch("ct/utf8cv.nx?cvId=13985&itemId=20001");
        assertTrue(after.length > 0);
        // Differing bytes show the server now serves a new image for that item.
        assertFalse(Arrays.equals(before, after));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheNewOneLogsIn() throws Exception {
        final ChangePasswordActivity act = open("act://" + ChangePasswordActivity.class.getName() + "/", ChangePasswordActivity.class);
        assertEquals("账号: test", text(act, R.id.tv_account));
        View ok = act.findViewById(R.id.btn_submit);
        type(act, R.id.oldpassword, "test123");
        // The checks run in this order: length first (abc12 has 5 characters, under the 6
        // minimum), then whether the two new passwords match, both on the device.
        type(act, R.id.password, "abc12");
        type(act, R.id.password2, "abc12");
        ok.performClick();
        assertEquals("密码不能少于6个字符!", ShadowToast.getTextOfLatestToast());
        type(act, R.id.password, "abc123");
        type(act, R.id.password2, "abc124");
        ok.performClick();
        assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
        type(act, R.id.oldpassword, "wrong1");
        type(act, R.id.password2, "abc123");
        ok.performClick();
        // A wrong old password is only detected by the server, so its toast is awaited, and the
        // screen stays open.
        waitFor(() -> "原密码不正确！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        type(act, R.id.oldpassword, "test123");
        ok.performClick();
        waitFor(act::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Success leads to the login screen, and logging in with abc123 shows the new password is
        // in force.
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login("test", "abc123");
    }

    @Test
    public void settingsSwitchesAndLogout() throws Exception {
        final SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(act, R.id.middle_title));
        Switch notice = act.findViewById(R.id.switch_notice);
        Switch book = act.findViewById(R.id.switch_book);
        notice.setChecked(true);
        assertEquals("消息提醒已开启", ShadowToast.getTextOfLatestToast());
        // Turning notices on reveals the extra notice options.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_moreNotice).getVisibility());
        book.setChecked(true);
        notice.setChecked(false);
        // The book switch depends on the notice switch: turning notices off also unchecks book.
        assertFalse(book.isChecked());
        act.findViewById(R.id.tv_reset_pass).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        act.findViewById(R.id.tv_about_me).performClick();
        assertEquals(AboutMeActivity.class.getName(), nextStarted().getComponent().getClassName());

        act.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logout happens only after the confirm dialog's positive button. The screen then finishes
        // and the app reports no logged-in user.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(act::isFinishing);
        assertFalse(UserApp.curApp().isLoggedIn());
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutOpensTheIntroductionAndTheQrCode() throws Exception {
        AboutActivity act = Robolectric.buildActivity(AboutActivity.class).setup().get();
        act.findViewById(R.id.tv_qrcode).performClick();
        // The QR code opens in a dialog over this screen, while the introduction opens a new
        // activity holding a fragment tagged frg_webview.
        QRCodeDialog dlg = (QRCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertNotNull(dlg.findViewById(R.id.ewm));
        act.findViewById(R.id.tv_introduce).performClick();
        final IntroduceActivity intro = MineTestSupport.startNext(IntroduceActivity.class);
        assertEquals("功能介绍", text(intro, R.id.middle_title));
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag("frg_webview"));
    }

    @Test
    public void switchServerAddressIsUsedByTheApp() throws Exception {
        SwitchServerAddrActivity act = open("act://switchServerAddr/", SwitchServerAddrActivity.class);
        act.findViewById(R.id.btn_choose).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        int n = list.getListView().getCount();
        // The last list entry is the address in use, and choosing it copies it into the edit
        // field.
        shadowOf(list).clickOnItem(n - 1);
        assertEquals(UserApp.getBaServerUrl(), text(act, R.id.switch_ed));

        // A single space counts as no address and is refused with a toast.
        type(act, R.id.switch_ed, " ");
        act.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入服务地址", ShadowToast.getTextOfLatestToast());
        // Points at the same test server's port, so the app keeps working once this address is
        // saved.
        String other = "http://127.0.0.1:" + backend.getServer().getPort() + "/hkhd/";
        type(act, R.id.switch_ed, other);
        act.findViewById(R.id.btn_save).performClick();
        assertTrue(act.isFinishing());
        assertEquals(other, UserApp.getBaServerUrl());
    }

    @Test
    public void portCodeListsSearchesAndReturnsTheAirport() throws Exception {
        final PortCodeActivity act = open("act://" + PortCodeActivity.class.getName() + "/?Type=FreightQuery", PortCodeActivity.class);
        // Type=FreightQuery makes the screen pick a destination port, as its title shows.
        assertEquals("目的港", text(act, R.id.middle_title));
        waitFor(() -> act.frgWxList.theDataLoader.getWxDataList().size() > 1);
        // The lower-case query lax still narrows the list to the single airport LAX.
        act.et_search.setText("lax");
        act.iv_search.performClick();
        waitFor(() -> act.frgWxList.theDataLoader.getWxDataList().size() == 1);
        ListView lv = act.frgWxList.xListView;
        // Header views come first in the ListView, so the first data row sits at the header count.
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        assertTrue(act.isFinishing());
        Intent res = shadowOf(act).getResultIntent();
        // The chosen airport goes back through the result intent, keyed by the Chinese field
        // names.
        assertEquals("LAX", res.getStringExtra("三字代码"));
        assertEquals("洛杉矶国际机场", res.getStringExtra("机场名称"));
    }

    @Test
    public void myInfoLoadsAndSavesTheProfileWithACheckedIdNumber() throws Exception {
        final MyInfoActivity act = open("act://" + MyInfoActivity.class.getName() + "/", MyInfoActivity.class);
        waitFor(() -> "11010519491231002X".equals(text(act, R.id.et_idnumber)));
        assertEquals("男", text(act, R.id.et_sex));
        assertEquals("34", text(act, R.id.et_age));
        // The edit area appears only after ll_modify is clicked.
        act.findViewById(R.id.ll_modify).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_02).getVisibility());
        type(act, R.id.et_idnumber, "110105194912310021");
        act.findViewById(R.id.ll_save).performClick();
        // A number that differs from a valid one only in its last character is refused on the
        // device.
        assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());
        type(act, R.id.et_idnumber, "440301199001011234");
        type(act, R.id.et_sex, "女");
        type(act, R.id.et_age, "35");
        type(act, R.id.et_phone, "13900000009");
        act.findViewById(R.id.ll_save).performClick();
        waitFor(() -> "信息修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, act.findViewById(R.id.ll_02).getVisibility());
        // Sex is stored as a code: 女 becomes 1 in the cached user properties.
        assertEquals("1", UserApp.curApp().getUserProps().get("USERSEX"));
        // the server keeps it: the profile loaded afresh shows the new values
        UserApp.curApp().getUserProps().remove("USERIDCARDNO");
        final MyInfoActivity again = open("act://" + MyInfoActivity.class.getName() + "/", MyInfoActivity.class);
        waitFor(() -> "440301199001011234".equals(text(again, R.id.et_idnumber)));
        assertEquals("女", text(again, R.id.et_sex));
        assertEquals("13900000009", text(again, R.id.et_phone));
    }

    @Test
    public void idNumberCheck() {
        // isId needs no created activity, so the activity is built without setup.
        MyInfoActivity act = Robolectric.buildActivity(MyInfoActivity.class).get();
        assertTrue(act.isId("11010519491231002X"));
        assertTrue(act.isId("440301199001011234"));
        // Changing only the last character makes the number fail, so that character is a check
        // value. A lower-case x, 17 characters, an empty string and null are all refused.
        assertFalse(act.isId("440301199001011233"));
        assertFalse(act.isId("11010519491231002x"));
        assertFalse(act.isId("44030119900101123"));
        assertFalse(act.isId(""));
        assertFalse(act.isId(null));
    }
}
