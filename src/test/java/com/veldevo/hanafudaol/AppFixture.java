package com.veldevo.hanafudaol;

import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.veldevo.hanafudaol.auth.UserDataManager;
import com.veldevo.hanafudaol.connection.ConnectionManager;
import com.veldevo.hanafudaol.connection.ConnectionResponseListener;
import com.veldevo.hanafudaol.gdxutil.BsTouch;
import com.veldevo.hanafudaol.stub.GlStandIn;
import com.veldevo.hanafudaol.platform.PlatformFactory;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture, not a test (Robolectric only): the app wired as AndroidLauncher.onCreate, GameContext.initialize and
 * BsCanvas wire it, on a device with no surface (GL calls do nothing; no atlas is loaded). Its connection answers
 * each request with {@link #answer} (null: onFailed) when the game loop calls PlatformFactory.get().updateConnection().
 */
public final class AppFixture {
	public final AndroidApplication activity;
	public final List<String> bodies = new ArrayList<String>();
	public String answer;
	private final List<ConnectionResponseListener> pending = new ArrayList<ConnectionResponseListener>();

	public AppFixture() {
		activity = Robolectric.buildActivity(AndroidApplication.class).create().get();
		activity.handler = new Handler(Looper.getMainLooper());
		activity.setApplicationLogger(new AndroidApplicationLogger());
		Gdx.app = activity;
		Gdx.graphics = idle(Graphics.class, null);
		Gdx.input = idle(Input.class, null);
		Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, true);
		GdxNativesLoader.load();
		Gdx.gl = Gdx.gl20 = GlStandIn.gl20();
		AndroidPlatformFactory platform = new AndroidPlatformFactory(activity);
		platform.setConnectionManager(new ConnectionManager(activity) {
			@Override
			public synchronized void sendData(String url, String body, ConnectionResponseListener listener) {
				bodies.add(body);
				pending.add(listener);
			}

			@Override
			public void update() {
				List<ConnectionResponseListener> now = new ArrayList<ConnectionResponseListener>(pending);
				pending.clear();
				for (ConnectionResponseListener l : now) {
					if (answer == null) l.onFailed(500, "down");
					else l.onComplete(answer.getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		PlatformFactory.setPlatformFactory(platform);
		UserDataManager.get().initialize(activity, activity.handler, 4);
		GameContext.get().initialize(null, null, new AndroidInfoData(activity));
		GameContext.get().setViewport(new FitViewport(GameContext.SCREEN_LOGICAL_WIDTH, GameContext.SCREEN_LOGICAL_HEIGHT));
		new BsTouch(null);
	}

	/** The int keys of a play-record answer, in the order ConnectPlayResult.applyResultData reads them. */
	public static final String[] RECORD_KEYS = {"score", "rank_num", "rank_total", "rank", "sp_total", "sp_rank",
			"online_fight", "win_num", "lose_num", "draw_num", "max_point", "koikoi", "shobu", "goko", "shiko", "ameshiko",
			"sanko", "inoshikacho", "akatan", "aotan", "hanami", "tukimi", "tane", "tan", "kasu", "today_matching"};

	/** JSON members (no braces) of a play-record answer: RECORD_KEYS[i] = base + i, neighbours and gp, keys prefixed. */
	public static String records(String prefix, int base, int gp) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < RECORD_KEYS.length; i++) {
			b.append('"').append(prefix).append(RECORD_KEYS[i]).append("\":").append(base + i).append(',');
		}
		b.append('"').append(prefix).append("rank_user_up\":[{\"rank\":1}],\"").append(prefix).append("rank_user_down\":[],\"");
		return b.append(prefix).append("gp\":").append(gp).toString();
	}

	/** An interface that runs first (may be null), then answers 0, false or null. */
	@SuppressWarnings("unchecked")
	private static <T> T idle(Class<T> type, InvocationHandler first) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Object ret = first == null ? null : first.invoke(proxy, method, args);
			Class<?> r = method.getReturnType();
			if (ret != null || !r.isPrimitive() || r == void.class) return ret;
			if (r == boolean.class) return false;
			if (r == float.class) return 0f;
			return r == long.class ? (Object) 0L : (Object) 0;
		});
	}

	/** Sets a private field (a static one when target is a Class). */
	public static void set(Object target, String field, Object value) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			f.set(target instanceof Class ? null : target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
