/*
 * A text event that shows a fixed string and fades the alpha of its color linearly to zero over
 * its lifetime. hasExpired reports when the elapsed time reaches that lifetime.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;

public class VanishingLabel extends TextEvent {

	private final String text;

	private float currentTimeSeconds;
	private final float lifeTimeSeconds;

	VanishingLabel(final String text, final int color, final float x, final float y, final float size, final float lifeTimeSeconds) {
		super(color, x, y, size);

		this.text = text;
		this.lifeTimeSeconds = lifeTimeSeconds;
	}

	@Override
	public void initialize(final float dpScale, final float viewWidth, final float viewHeight, final FontLayout fontLayout) {
		// Passes the string length on, fills one character slot per index, and only then marks the
		// label initialized.
		super.initialize(dpScale, viewWidth, viewHeight, fontLayout, text.length());

		setupText();

		isInitialized = true;
	}

	private void setupText() {
		for (int i = 0; i < text.length(); i++) {
			setCharacter(text.charAt(i),  i);
		}
	}

	private void updateColorAlpha() {
		if (currentTimeSeconds < lifeTimeSeconds) {
			// Alpha is the remaining fraction of life scaled to 0xff and truncated: a 2 s life at
			// 0.5 s gives (1 - 0.25) * 255 = 191.25, so 191. The top byte of color is replaced and
			// the RGB bits are kept. Once the lifetime is reached, the color stays as last set.
			final int a = (int) ((1 - (currentTimeSeconds / lifeTimeSeconds)) * 0xff);
			color = color & 0x00ffffff | (a << 24);
		}
	}

	@Override
	public float getLifeTimeSeconds() {
		return lifeTimeSeconds;
	}

	@Override
	public void incrementCurrentTimeSeconds(final float deltaTime) {
		currentTimeSeconds += deltaTime;
		updateColorAlpha();
	}

	@Override
	public boolean hasExpired() {
		return currentTimeSeconds >= lifeTimeSeconds;
	}

}
