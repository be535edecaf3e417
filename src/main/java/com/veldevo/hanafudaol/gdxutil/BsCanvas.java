package com.veldevo.hanafudaol.gdxutil;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreenListener;

/**
 * Base screen: creates the touch stage for the listener, hands each frame to onDrawFrame and
 * offers plain colour fills on GameContext's batch (y from the top, as SmartDrawer uses).
 */
public abstract class BsCanvas implements Screen {
	private final Viewport viewport;
	private final WebViewFactory webViewFactory;
	private final DialogFactory dialogFactory;
	private final BsTouch touch;
	private final Color fillColor = new Color(Color.WHITE);
	private final Color batchColor = new Color();
	private Texture fillTexture;

	public BsCanvas(MainScreenListener app, Viewport viewport, WebViewFactory webViewFactory, DialogFactory dialogFactory) {
		this.viewport = viewport;
		this.webViewFactory = webViewFactory;
		this.dialogFactory = dialogFactory;
		touch = new BsTouch(app);
	}

	protected abstract void onDrawFrame(float delta);

	public DialogFactory getDialogFactory() {
		return dialogFactory;
	}

	public WebViewFactory getWebViewFactory() {
		return webViewFactory;
	}

	/** r, g, b from 0 to 255. */
	public void setClearColor(int r, int g, int b) {
		GameContext.get().setClearColor(new Color(r / 255f, g / 255f, b / 255f, 1f));
	}

	/** r, g, b from 0 to 255, alpha from 0 to 1; used by the next fillRect. */
	public void setColor(int r, int g, int b, float alpha) {
		fillColor.set(r / 255f, g / 255f, b / 255f, alpha);
	}

	/** Fills with the colour of setColor; the batch must be drawing. */
	public void fillRect(int x, int y, int w, int h) {
		if (fillTexture == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			fillTexture = new Texture(pixmap);
			pixmap.dispose();
		}
		GameContext context = GameContext.get();
		Batch batch = context.getBatch();
		batchColor.set(batch.getColor());
		batch.setColor(fillColor);
		batch.draw(fillTexture, x, context.viewHeight() - y - h, w, h);
		batch.setColor(batchColor);
	}

	@Override
	public void render(float delta) {
		onDrawFrame(delta);
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		touch.dispose();
		if (fillTexture != null) {
			fillTexture.dispose();
			fillTexture = null;
		}
	}
}
