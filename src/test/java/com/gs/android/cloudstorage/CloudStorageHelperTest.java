package com.gs.android.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.cloudstorage.CSConfig;
import com.gs.stub.server.CloudSaveServer;
import com.gs.support.SdkResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageHelperTest {
  private CloudSaveServer server;
  private Activity activity;
  private File save;

  @Before
  public void setUp() throws Exception {
    server = new CloudSaveServer("10001", 64 * 1024);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    UserModel.getInstance().setUser(new User(1, "player-1", "token-1"));
    CloudStorageHelper.init(activity, "Game", "10001", "key", List.of(server.baseUrl()));
    CloudStorageHelper.resetRegisterInfo(null, null, null);
    save = Files.createTempDirectory("save").toFile();
    Files.writeString(new File(save, "slot1.dat").toPath(), "level=3");
    Files.writeString(new File(save, "settings.cfg").toPath(), "sound=on");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private SdkResult upload(File path) {
    SdkResult result = new SdkResult();
    CloudStorageHelper.uploadArchive(activity, path.getPath(), "Level 3", 1234L, result);
    return result.await();
  }

  private Bundle fetch() {
    SdkResult result = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, result);
    return result.await().data;
  }

  @Test
  public void initTakesHostsFromRemoteConfig() {
    String port = server.baseUrl().split(":")[2];
    CloudStorageHelper.init(activity, "Game", "10001", "key", List.of("http://localhost:" + port));
    assertEquals(List.of("http://localhost:" + port), CSConfig.hosts);
    SdkResult.until(() -> CSConfig.hosts.equals(List.of(server.baseUrl())));
  }

  @Test
  public void uploadThenFetchGivesArchiveInfo() {
    assertEquals(0, upload(save).data.size());
    Bundle info = fetch();
    assertEquals("1", info.getString("id"));
    assertEquals("Level 3", info.getString("archiveDesc"));
    assertEquals(1234L, info.getLong("archiveTime"));
    assertTrue(info.getLong("archiveSize") > 0);
  }

  @Test
  public void downloadGivesBackSameFiles() throws Exception {
    upload(save);
    File copy = Files.createTempDirectory("copy").toFile();
    SdkResult result = new SdkResult();
    CloudStorageHelper.downloadArchive(activity, fetch().getString("id"), copy.getPath(), result);
    result.await();
    assertEquals(null, result.error);
    String[] names = copy.list();
    assertEquals(2, names.length);
    for (String name : names) {
      assertArrayEquals(Files.readAllBytes(new File(save, name).toPath()),
          Files.readAllBytes(new File(copy, name).toPath()));
    }
  }

  @Test
  public void deleteLeavesNoArchive() {
    upload(save);
    SdkResult result = new SdkResult();
    CloudStorageHelper.deleteArchive(activity, fetch().getString("id"), result);
    assertEquals(null, result.await().error);
    assertTrue(fetch().isEmpty());
  }

  @Test
  public void resetRegisterInfoRunsAsNewUser() {
    upload(save);
    UserModel.getInstance().setUser(new User(1, "player-2", "token-9"));
    new CloudStorageServiceImpl().resetRegisterInfo("player-2", "token-9", null);
    assertTrue(fetch().isEmpty());
    assertEquals("player-2", CSConfig.uid);
    assertEquals("token-9", CSConfig.accessToken);
  }

  @Test
  public void checkArchiveInitRefusals() {
    UserModel.getInstance().setUser(null);
    SdkResult noUser = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, noUser);
    assertEquals(-11001, noUser.await().error.getCode());

    UserModel.getInstance().setUser(new User(3, "guest", "token"));
    SdkResult tourist = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, tourist);
    assertEquals(-11001, tourist.await().error.getCode());
    assertEquals("Guest accounts cannot use cloud saves. Please log in with an account.",
        tourist.error.getMessage());

    UserModel.getInstance().setUser(new User(1, "player-1", "token-1"));
    CloudStorageHelper.init(activity, "Game", "99999", "key", List.of(server.baseUrl()));
    SdkResult refused = new SdkResult();
    CloudStorageHelper.fetchArchiveInfo(activity, refused);
    assertEquals(4001, refused.await().error.getCode());
  }

  @Test
  public void uploadOverQuotaAndUnreachableHost() throws Exception {
    byte[] big = new byte[100 * 1024];
    new Random(1).nextBytes(big);
    Files.write(new File(save, "big.bin").toPath(), big);
    assertEquals(4201, upload(save).error.getCode());

    String deadHost;
    try (ServerSocket socket = new ServerSocket(0)) {
      deadHost = "http://127.0.0.1:" + socket.getLocalPort();
    }
    CSConfig.resetHosts(List.of(deadHost, server.baseUrl()));
    assertTrue(fetch().isEmpty());
    assertEquals(List.of(server.baseUrl(), deadHost), CSConfig.hosts);
  }
}
