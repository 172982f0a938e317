/*
 * Robolectric tests of CloudStorageHelper's public calls against the local CloudSaveServer that
 * each TestGame starts, with a logged-in player and a two-file save. Each call reports through an
 * SdkResult whose await() idles the main looper. fetch() wraps fetchArchiveInfo and returns its
 * Bundle, which is empty when the player has no archive. Tests cover init picking up hosts from
 * the remote config, an upload, fetch, download and delete round trip, and re-registering under a
 * new uid. They also cover refusals for no user, a guest, an unknown game and an over-quota
 * upload, and moving past a host nobody listens on. tearDown stops the server so each test gets a
 * fresh one.
 */
package com.gs.android.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.cloudstorage.CSConfig;
import com.gs.support.SdkResult;
import com.gs.support.TestGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageHelperTest {
  private TestGame game;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    game = new TestGame();
    activity = game.activity;
  }

  @After
  public void tearDown() {
    game.server.stop();
  }

  private Bundle fetch() {
    SdkResult result = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, result);
    return result.await().data;
  }

  @Test
  public void initTakesHostsFromRemoteConfig() {
    String port = game.server.baseUrl().split(":")[2];
    CloudStorageHelper.init(activity, "Game", "10001", "key", List.of("http://localhost:" + port));
    assertEquals(List.of("http://localhost:" + port), CSConfig.hosts);
    SdkResult.until(() -> CSConfig.hosts.equals(List.of(game.server.baseUrl())));
  }

  @Test
  public void uploadThenFetchGivesArchiveInfo() {
    // A successful upload reports an empty Bundle.
    assertEquals(0, game.upload("Level 3").data.size());
    Bundle info = fetch();
    assertEquals("1", info.getString("id"));
    assertEquals("Level 3", info.getString("archiveDesc"));
    // 1234 is the device time TestGame.upload sends; the server stores it and lists it back as
    // archiveTime.
    assertEquals(1234L, info.getLong("archiveTime"));
    assertTrue(info.getLong("archiveSize") > 0);
  }

  @Test
  public void downloadGivesBackSameFiles() throws Exception {
    game.upload("Level 3");
    File copy = Files.createTempDirectory("copy").toFile();
    SdkResult result = new SdkResult();
    CloudStorageHelper.downloadArchive(activity, fetch().getString("id"), copy.getPath(), result);
    result.await();
    assertEquals(null, result.error);
    String[] names = copy.list();
    // These are exactly the two files TestGame wrote, compared byte for byte by name below.
    assertEquals(2, names.length);
    for (String name : names) {
      assertArrayEquals(Files.readAllBytes(new File(game.save, name).toPath()),
          Files.readAllBytes(new File(copy, name).toPath()));
    }
  }

  @Test
  public void deleteLeavesNoArchive() {
    game.upload("Level 3");
    SdkResult result = new SdkResult();
    CloudStorageHelper.deleteArchive(activity, fetch().getString("id"), result);
    assertEquals(null, result.await().error);
    assertTrue(fetch().isEmpty());
  }

  @Test
  public void resetRegisterInfoRunsAsNewUser() {
    game.upload("Level 3");
    // The server keeps archives per uid, so after switching to player-2 and re-registering,
    // player-1's Level 3 upload is out of sight, and CSConfig holds the new uid and token.
    UserModel.getInstance().setUser(new User(1, "player-2", "token-9"));
    new CloudStorageServiceImpl().resetRegisterInfo("player-2", "token-9", null);
    assertTrue(fetch().isEmpty());
    assertEquals("player-2", CSConfig.uid);
    assertEquals("token-9", CSConfig.accessToken);
  }

  @Test
  public void checkArchiveInitRefusals() {
    // With no user set, fetching fails with -11001.
    UserModel.getInstance().setUser(null);
    SdkResult noUser = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, noUser);
    assertEquals(-11001, noUser.await().error.getCode());

    // A User built with 3 as its first argument is refused with the same code and the guest
    // message.
    UserModel.getInstance().setUser(new User(3, "guest", "token"));
    SdkResult tourist = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, tourist);
    assertEquals(-11001, tourist.await().error.getCode());
    assertEquals("Guest accounts cannot use cloud saves. Please log in with an account.",
        tourist.error.getMessage());

    UserModel.getInstance().setUser(new User(1, "player-1", "token-1"));
    // 99999 is not the game the server serves, so its answer is 4001 (unknown game), and the
    // helper passes that code on.
    CloudStorageHelper.init(activity, "Game", "99999", "key", List.of(game.server.baseUrl()));
    SdkResult refused = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, refused);
    assertEquals(4001, refused.await().error.getCode());
  }

  @Test
  public void uploadOverQuotaAndUnreachableHost() throws Exception {
    // growOverQuota adds 100 KiB of random bytes, making the upload larger than the 64 KiB quota,
    // which the server refuses with 4201.
    game.growOverQuota();
    assertEquals(4201, game.upload("Level 3").error.getCode());

    String deadHost;
    // Binding port 0 and closing the socket at once yields a local port nothing listens on.
    try (ServerSocket socket = new ServerSocket(0)) {
      deadHost = "http://127.0.0.1:" + socket.getLocalPort();
    }
    CSConfig.resetHosts(List.of(deadHost, game.server.baseUrl()));
    assertTrue(fetch().isEmpty());
    // The fetch still succeeds through the second host, and the list comes back with the working
    // host first and the dead one moved behind it.
    assertEquals(List.of(game.server.baseUrl(), deadHost), CSConfig.hosts);
  }
}
