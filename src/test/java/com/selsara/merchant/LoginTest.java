/*
 * Exercises login and the start-up dispatch against the backend replacement, using the AppTestCase
 * helpers that log in, follow started screens and wait for the request queue to drain. Input
 * checks are shown to send nothing by reading pending() right after a click that does not wait.
 * Server answers, the audit screen's states, the environment switch, an expired session and
 * transport failures are each traced to the toast, stored session or started screen they produce.
 * assertError swaps the configured port to a throwaway HTTP server, so one login screen can meet
 * several kinds of failure in turn.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.selsara.merchant.bean.IpConfig;
import com.selsara.merchant.ui.base.InfoCompleteActivity;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.base.MaterialAuditActivity;
import com.selsara.merchant.ui.manage.AccountManageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** Login and its checks, the start with a stored session, the material audit, the environment switch, forced logout and network errors */
public class LoginTest extends AppTestCase {

	/**
	 * Starts a fresh login screen and fills both fields without submitting, so each caller decides
	 * whether to click with or without waiting for replies.
	 */
	private LoginActivity typeLogin(String phone, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, pwd);
		return login;
	}

	@Test
	public void loginChecksSendNothing() {
		// Each case is phone, password and the expected toast: an empty phone, a phone containing
		// a space, ten digits, and an empty password.
		String[][] cases = { { "", "123456", "请输入手机号码" }, { "1380000 001", "123456", "手机号码不能包含空格" },
				{ "1380000000", "123456", "手机号码长度不对" }, { "13800000001", "", "请输入密码" } };
		for (String[] c : cases) {
			LoginActivity login = typeLogin(c[0], c[1]);
			// performClick skips the wait, so a zero pending() count right after shows the check
			// stopped the request before it was queued.
			login.findViewById(R.id.btn_commit).performClick();
			assertEquals(0, pending());
			assertEquals(c[2], toast());
		}
		assertFalse(sp.isLogin());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = typeLogin("13800000001", "654321");
		click(login, R.id.btn_commit);
		// The backend's error code shows in parentheses ahead of its message.
		assertEquals("(0001) 手机号或密码错误", toast());
		assertFalse(login.isFinishing());
		assertFalse(sp.isLogin());
		assertNull(nextStarted());
	}

	@Test
	public void loginStoresSessionAndStartFollowsIt() {
		loginAs("13800000001", MainActivity.class);
		assertEquals("登录成功", toast());
		// These values come from the backend's login answer for this account.
		assertEquals(1, sp.getMemberId());
		assertEquals(1001, sp.getBelongObjId());
		assertEquals("13800000001", sp.getLoginId());
		assertTrue(sp.isSetAccount());

		// With the session stored, the start screen dispatches straight to the main screen without
		// passing the login screen.
		start(SplashActivity.class);
		follow(MainActivity.class);
	}

	@Test
	public void startAfterUnfinishedMaterialOpensInfoComplete() {
		loginAs("13800000007", InfoCompleteActivity.class);
		start(SplashActivity.class);
		follow(InfoCompleteActivity.class);
	}

	@Test
	public void dispatchFollowsMaterialAndBankCard() {
		// Each login overwrites the stored session, so one test can walk four accounts whose
		// material or bank card state sends the dispatch to a different screen.
		loginAs("13800000007", InfoCompleteActivity.class);
		loginAs("13800000008", MaterialAuditActivity.class);
		start(SplashActivity.class);
		follow(MaterialAuditActivity.class);
		loginAs("13800000009", MaterialAuditActivity.class);
		AccountManageActivity account = loginAs("13800000010", AccountManageActivity.class);
		assertTrue(account.getIntent().getBooleanExtra("isFirstSetAccount", false));
		assertFalse(sp.isSetAccount());
	}

	@Test
	public void auditShowsStateRefreshesAndLogsOut() {
		MaterialAuditActivity audit = loginAs("13800000009", MaterialAuditActivity.class);
		assertEquals("申请资料审核未通过", text(audit, R.id.tv_status));
		assertTrue(text(audit, R.id.tv_desc).contains("原因是:营业执照不清晰"));
		assertEquals("重新提交申请资料", text(audit, R.id.btn_commit));

		audit = loginAs("13800000008", MaterialAuditActivity.class);
		assertEquals("申请资料正在审核中", text(audit, R.id.tv_status));
		assertEquals("刷新", text(audit, R.id.btn_commit));
		// Changing the status in the backend makes the refresh request see the approval; the
		// screen updates in place rather than starting another.
		backend.setStatus("13800000008", "NORMAL", null);
		click(audit, R.id.btn_commit);
		assertEquals("申请资料已审核通过", text(audit, R.id.tv_status));
		assertEquals("开始使用", text(audit, R.id.btn_commit));

		click(audit, R.id.btn_logout);
		clickDialog(R.id.btnOK);
		assertFalse(sp.isLogin());
		follow(LoginActivity.class);
	}

	@Test
	public void approvedAuditStartsUsing() {
		MaterialAuditActivity audit = loginAs("13800000008", MaterialAuditActivity.class);
		backend.setStatus("13800000008", "NORMAL", null);
		click(audit, R.id.btn_commit);
		// The first click refreshes to the approved state, the second acts on it.
		click(audit, R.id.btn_commit);
		// no bank card yet
		follow(AccountManageActivity.class);
	}

	@Test
	public void tenQuickTapsSwitchEnvironmentOnDevChannel() {
		String online = "127.0.0.1:" + backend.port();
		LoginActivity login = start(LoginActivity.class);
		View code = login.findViewById(R.id.tv_code);
		// Eleven taps change nothing while the channel meta-data is not dev.
		for (int i = 0; i < 11; i++) {
			code.performClick();
		}
		assertEquals(online, AppController.getInstance().getServerHost());

		// Writes the CHANNEL meta-data into Robolectric's package info, so the app reads the dev
		// channel on the next taps.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putString("CHANNEL", "dev");
		for (int i = 0; i < 11; i++) {
			code.performClick();
		}
		assertEquals("dev", sp.getEnv("online"));
		assertEquals("203.0.113.11", AppController.getInstance().getServerHost());
		assertEquals("已切换到开发环境：203.0.113.11", toast());
		// Ten further taps switch back to the host AppTestCase configured.
		for (int i = 0; i < 10; i++) {
			code.performClick();
		}
		assertEquals(online, AppController.getInstance().getServerHost());
	}

	@Test
	public void codeThirteenForcesLogout() {
		MaterialAuditActivity audit = loginAs("13800000008", MaterialAuditActivity.class);
		// The backend does not accept this token, so the refresh is answered with code 13.
		sp.setToken("expired");
		click(audit, R.id.btn_commit);
		assertEquals("(0013) 登录已失效，请重新登录", toast());
		assertFalse(sp.isLogin());
		Intent intent = nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the back stack is cleared.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void networkErrorsReachTheUser() throws IOException {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so it can be restored once the offline case is done.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = typeLogin("13800000001", "123456");
		login.findViewById(R.id.btn_commit).performClick();
		assertEquals(0, pending());
		assertEquals("无网络，请检查您的网络设置", toast());
		shadowOf(cm).setActiveNetworkInfo(connected);

		// A 500 with an empty JSON body, a 200 whose body is not JSON, and a server that never
		// answers each map to their own toast.
		assertError(login, 500, "{}", "系统走神了，请稍后重试");
		assertError(login, 200, "<html>", "数据格式错误");
		assertError(login, 0, "", "请求超时，请稍后重试");
		assertFalse(login.isFinishing());
		assertFalse(dialog().isShowing());
		assertFalse(sp.isLogin());
	}

	/** points the app at a server that answers with that status and body, or never (status 0) */
	private void assertError(Activity login, final int status, String body, String message) throws IOException {
		// The body is encoded once so the Content-Length sent matches the bytes written.
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		HttpServer server = Backend.server();
		server.createContext("/", exchange -> {
			// Status 0 sleeps ten seconds without answering; the app's request gives up first, as
			// the expected timeout toast shows, and an interrupt ends the handler without any
			// response.
			if (status == 0) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					return;
				}
			}
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		// Daemon threads keep a still sleeping handler from holding the JVM open after stop(0).
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		IpConfig config = sp.getIpConfig();
		config.port = Integer.toString(server.getAddress().getPort());
		sp.setIpConfig(config);
		try {
			click(login, R.id.btn_commit);
			assertEquals(message, toast());
		} finally {
			// Stopping in finally frees the port even when the toast assertion fails.
			server.stop(0);
		}
	}
}
