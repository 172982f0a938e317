/*
 * Robolectric tests of the archive manager screen, opened the way a game opens it.
 * openArchiveManager is called with a save folder, the description "Level 3" and time 2000, then
 * the Intent it started builds ArchiveManagerActivity. The local and remote panels load on their
 * own, so tests use SdkResult.until to wait for a panel or its empty marker before reading views
 * found by resource name. dialog() finds result and error dialogs by title among all dialogs
 * shown. Tests cover the local save shown beside no cloud save, and upload, download, delete and
 * retry from the screen. They also cover refusals for low device space and for the cloud quota.
 */
package com.gs.cloudstorage.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.cloudstorage.CloudStorageHelper;
import com.gs.base.utils.FileUtils;
import com.gs.cloudstorage.CSConfig;
import com.gs.cloudstorage.model.ArchiveInfo;
import com.gs.support.SdkResult;
import com.gs.support.TestGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveManagerScreenTest {
  private TestGame testGame;
  private Activity game;
  private Activity screen;

  @Before
  public void setUp() throws Exception {
    testGame = new TestGame();
    game = testGame.activity;
  }

  @After
  public void tearDown() {
    testGame.server.stop();
  }

  /** Opens the screen and waits until both panels have settled. */
  private void open(File path) {
    launch(path, () -> { });
    // Each side settles on either its panel or its "no save" view, so waiting for one of each
    // works whether a save is present or absent.
    SdkResult.until(() -> (shown("cs_id_local_panel") || shown("cs_id_no_local"))
        && (shown("cs_id_remote_panel") || shown("cs_id_no_remote")));
  }

  /** Opens the screen as a game does, runs beforeLaunch, then launches the started activity. */
  private void launch(File path, Runnable beforeLaunch) {
    SdkResult opened = new SdkResult();
    CloudStorageHelper.openArchiveManager(game, path.getPath(), "Level 3", 2000L, opened);
    opened.await();
    // Runs after openArchiveManager has reported but before the screen is built, so a test can
    // change the hosts before the screen's first fetch.
    beforeLaunch.run();
    // The Intent that openArchiveManager started on the game activity carries the extras the
    // screen is built from.
    screen = Robolectric.buildActivity(ArchiveManagerActivity.class,
        shadowOf(game).getNextStartedActivity()).setup().get();
  }

  private boolean shown(String name) {
    return screen.findViewById(ResourceUtil.getId(screen, name)).isShown();
  }

  private String text(String name) {
    return ((TextView) screen.findViewById(ResourceUtil.getId(screen, name))).getText().toString();
  }

  private void click(String name) {
    screen.findViewById(ResourceUtil.getId(screen, name)).performClick();
  }

  /** The last dialog shown with this title, or null. */
  private AlertDialog dialog(String title) {
    AlertDialog found = null;
    // All shown dialogs are scanned in order, and a later match replaces an earlier one, so a
    // repeated title gives the most recent dialog.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof AlertDialog
          && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
        found = (AlertDialog) dialog;
      }
    }
    return found;
  }

  @Test
  public void opensWithLocalSaveAndNoCloudSave() {
    open(testGame.save);
    assertEquals("Description: Level 3", text("cs_id_local_desc"));
    // slot1.dat holds "level=3" (7 bytes) and settings.cfg holds "sound=on" (8 bytes), so the
    // local size is 7 + 8 = 15 B.
    assertEquals("Size: 15 B", text("cs_id_local_size"));
    assertTrue(shown("cs_id_no_remote"));
    assertFalse(shown("cs_id_remote_panel"));
  }

  @Test
  public void uploadFromScreen() {
    open(testGame.save);
    click("cs_id_upload");
    SdkResult.until(() -> shown("cs_id_remote_panel"));
    assertEquals("Description: Level 3", text("cs_id_remote_desc"));
    assertTrue(dialog("Upload finished") != null);
  }

  @Test
  public void downloadFromScreen() throws Exception {
    testGame.upload("Cloud 1");
    File empty = Files.createTempDirectory("empty").toFile();
    open(empty);
    assertEquals("Description: Cloud 1", text("cs_id_remote_desc"));
    click("cs_id_download");
    SdkResult.until(() -> dialog("Download finished") != null);
    // The cloud save's files are written into the empty folder the screen was opened with.
    assertEquals("level=3", Files.readString(new File(empty, "slot1.dat").toPath()));
    assertEquals("sound=on", Files.readString(new File(empty, "settings.cfg").toPath()));
  }

  @Test
  public void downloadOverFreeSpaceIsRefused() throws Exception {
    testGame.upload("Cloud 1");
    File empty = Files.createTempDirectory("empty").toFile();
    open(empty);
    ArchiveInfo remote = new ArchiveInfo();
    // A cloud size of twice the folder's free space makes sure the check refuses, whatever space
    // the machine has.
    remote.setArchiveSize(FileUtils.availableSpace(empty.getPath()) * 2);
    // A separate presenter is attached to the screen's fragment so its dialogs show there, and it
    // drives the download directly with this oversized ArchiveInfo.
    ArchiveManagerPresenter presenter = new ArchiveManagerPresenter(empty.getPath(), "", 0);
    presenter.attachView((ArchiveManagerFragment) screen.getFragmentManager()
        .findFragmentByTag("ArchiveManagerFragment"));
    presenter.downloadRemoteArchive(null, remote);
    assertEquals("Not enough free space on this device for the cloud save.",
        String.valueOf(shadowOf(dialog("Download failed")).getMessage()));
  }

  @Test
  public void deleteFromScreen() {
    testGame.upload("Cloud 1");
    open(testGame.save);
    assertTrue(shown("cs_id_remote_panel"));
    click("cs_id_delete");
    SdkResult.until(() -> shown("cs_id_no_remote"));
    assertFalse(shown("cs_id_remote_panel"));
  }

  @Test
  public void fetchFailureOffersRetry() throws Exception {
    testGame.upload("Cloud 1");
    // The hosts are changed to port 1 after opening but before the screen starts, so the screen's
    // first fetch cannot connect and it shows the retry dialog.
    launch(testGame.save, () -> CSConfig.resetHosts(List.of("http://127.0.0.1:1")));
    SdkResult.until(() -> dialog("Could not load the cloud save") != null);
    // The hosts point at the working server again before Retry is pressed, so the second fetch can
    // fill the remote panel.
    CSConfig.resetHosts(List.of(testGame.server.baseUrl()));
    dialog("Could not load the cloud save").getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    SdkResult.until(() -> shown("cs_id_remote_panel"));
  }

  @Test
  public void uploadOverQuotaShowsNoticeWithoutRetry() throws Exception {
    testGame.growOverQuota();
    open(testGame.save);
    click("cs_id_upload");
    SdkResult.until(() -> dialog("Upload failed") != null);
    assertEquals("Not enough cloud space for this save.",
        String.valueOf(shadowOf(dialog("Upload failed")).getMessage()));
    // The positive button of the over-quota notice reads OK, not a retry.
    assertEquals("OK",
        dialog("Upload failed").getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
  }
}
