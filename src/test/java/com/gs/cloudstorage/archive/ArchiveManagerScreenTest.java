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

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.cloudstorage.CloudStorageHelper;
import com.gs.cloudstorage.CSConfig;
import com.gs.stub.server.CloudSaveServer;
import com.gs.support.SdkResult;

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
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ArchiveManagerScreenTest {
  private CloudSaveServer server;
  private Activity game;
  private File save;
  private Activity screen;

  @Before
  public void setUp() throws Exception {
    server = new CloudSaveServer("10001", 64 * 1024);
    game = Robolectric.buildActivity(Activity.class).setup().get();
    UserModel.getInstance().setUser(new User(1, "player-1", "token-1"));
    CloudStorageHelper.init(game, "Game", "10001", "key", List.of(server.baseUrl()));
    CloudStorageHelper.resetRegisterInfo(null, null, null);
    save = Files.createTempDirectory("save").toFile();
    Files.writeString(new File(save, "slot1.dat").toPath(), "level=3");
    Files.writeString(new File(save, "settings.cfg").toPath(), "sound=on");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void uploadFromGame() {
    SdkResult result = new SdkResult();
    CloudStorageHelper.uploadArchive(game, save.getPath(), "Cloud 1", 1000L, result);
    result.await();
  }

  /** Opens the screen as a game does and waits until both panels have settled. */
  private void open(File path) {
    SdkResult opened = new SdkResult();
    CloudStorageHelper.openArchiveManager(game, path.getPath(), "Level 3", 2000L, opened);
    opened.await();
    screen = Robolectric.buildActivity(ArchiveManagerActivity.class,
        shadowOf(game).getNextStartedActivity()).setup().get();
    SdkResult.until(() -> (shown("cs_id_local_panel") || shown("cs_id_no_local"))
        && (shown("cs_id_remote_panel") || shown("cs_id_no_remote")));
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
    open(save);
    assertEquals("Description: Level 3", text("cs_id_local_desc"));
    assertEquals("Size: 15 B", text("cs_id_local_size"));
    assertTrue(shown("cs_id_no_remote"));
    assertFalse(shown("cs_id_remote_panel"));
  }

  @Test
  public void uploadFromScreen() {
    open(save);
    click("cs_id_upload");
    SdkResult.until(() -> shown("cs_id_remote_panel"));
    assertEquals("Description: Level 3", text("cs_id_remote_desc"));
    assertTrue(dialog("Upload finished") != null);
  }

  @Test
  public void downloadFromScreen() throws Exception {
    uploadFromGame();
    File empty = Files.createTempDirectory("empty").toFile();
    open(empty);
    assertEquals("Description: Cloud 1", text("cs_id_remote_desc"));
    click("cs_id_download");
    SdkResult.until(() -> dialog("Download finished") != null);
    assertEquals("level=3", Files.readString(new File(empty, "slot1.dat").toPath()));
    assertEquals("sound=on", Files.readString(new File(empty, "settings.cfg").toPath()));
  }

  @Test
  public void deleteFromScreen() {
    uploadFromGame();
    open(save);
    assertTrue(shown("cs_id_remote_panel"));
    click("cs_id_delete");
    SdkResult.until(() -> shown("cs_id_no_remote"));
    assertFalse(shown("cs_id_remote_panel"));
  }

  @Test
  public void fetchFailureOffersRetry() throws Exception {
    uploadFromGame();
    SdkResult opened = new SdkResult();
    CloudStorageHelper.openArchiveManager(game, save.getPath(), "Level 3", 2000L, opened);
    opened.await();
    CSConfig.resetHosts(List.of("http://127.0.0.1:1"));
    screen = Robolectric.buildActivity(ArchiveManagerActivity.class,
        shadowOf(game).getNextStartedActivity()).setup().get();
    SdkResult.until(() -> dialog("Could not load the cloud save") != null);
    CSConfig.resetHosts(List.of(server.baseUrl()));
    dialog("Could not load the cloud save").getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    SdkResult.until(() -> shown("cs_id_remote_panel"));
  }

  @Test
  public void uploadOverQuotaShowsNoticeWithoutRetry() throws Exception {
    byte[] big = new byte[100 * 1024];
    new Random(1).nextBytes(big);
    Files.write(new File(save, "big.bin").toPath(), big);
    open(save);
    click("cs_id_upload");
    SdkResult.until(() -> dialog("Upload failed") != null);
    assertEquals("Not enough cloud space for this save.",
        String.valueOf(shadowOf(dialog("Upload failed")).getMessage()));
    assertEquals("OK",
        dialog("Upload failed").getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
  }
}
