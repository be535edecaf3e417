/*
 * An Actor that draws extra child actors after itself, in the order they were added, since keys
 * are increasing in a TreeMap. Child positions are relative to this actor and are shifted by its
 * position only while drawing.
 */
package com.veldevo.hanafudaol.ui.customactor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Map;
import java.util.TreeMap;

/**
 * 子アクターを持てるアクター
 */
public class CustomActor extends Actor {
	
	/** 子アクター */
	protected TreeMap<Integer, Actor> m_children = new TreeMap<Integer, Actor>();
	

	/** 子アクター追加時に使用するキー */
	protected Integer lastKey = new Integer(0);

	
	public CustomActor() {
		super();
	}

	/**
	 * 子アクター追加
	 */
	public void addChildren(Actor image) {
		// Every child gets a new, larger key, so a child added later draws over earlier ones.
		lastKey = lastKey + 1;
		m_children.put(lastKey, image);
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);

		float px = getX();
		float py = getY();

		// 子は親の位置を基準に一時的にずらして描画する
		for (Map.Entry<Integer, Actor> e : m_children.entrySet()) {
			Actor image = e.getValue();

			float tmpX = image.getX();
			float tmpY = image.getY();

			image.setPosition(px + tmpX, py + tmpY);
			image.draw(batch, parentAlpha);

			// The relative position is restored so the next draw does not add the offset twice.
			image.setPosition(tmpX, tmpY);
		}

	}

}
