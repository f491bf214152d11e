/*
 * Checks the building blocks apart from the Activity, on a Jogo built from the application context
 * and laid out at 768 by 1024. It covers box collisions at their edges, frame cycling and the
 * alive flag, and bird speed. It also covers design scaling, the random draw, overwriting of the
 * record file, and SoundManager's looping and stop, the last through a SoundPool shadow that
 * records stopped streams.
 */
package dalrera.game.fallingbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import dalrera.game.fallingbird.R;

/**
 * The rules that the jobs rest on: sprites, birds, the design scale, the draw and the record file.
 */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

	private Jogo jogo;

	@Before
	public void criar() {
		jogo = new Jogo(RuntimeEnvironment.getApplication());
		// _x and _y read the view's size, which is 0 until layout, so every scaled value would be
		// 0 without this call.
		jogo.layout(0, 0, 768, 1024);
	}

	@Test
	public void colisoes() {
		Sprite a = new Sprite(100, 100, 50, 20, jogo, R.drawable.cesta);
		// Point tests include the edges: (150,120) is posX + 50, posY + 20 and counts as inside,
		// while 151 and 99 are just outside.
		assertTrue(a.detectaColisao(100, 100) && a.detectaColisao(150, 120));
		assertFalse(a.detectaColisao(151, 110) || a.detectaColisao(120, 99));

		Sprite b = new Sprite(149, 119, 10, 10, jogo, R.drawable.bird);
		// b at (149,119) overlaps a's corner by one pixel.
		assertTrue(a.detectaColisao(b) && b.detectaColisao(a));
		b.matar();
		assertTrue(a.detectaColisao(b));
		b.setPosX(150);
		// Box tests are strict: at x 150, 150 < 100 + 50 fails, so boxes that only touch do not
		// collide.
		assertFalse(a.detectaColisao(b) || b.detectaColisao(a));
		b.setPosX(120);
		b.setPosY(120);
		// At y 120, 120 < 100 + 20 fails.
		assertFalse(a.detectaColisao(b));
	}

	@Test
	public void framesEVida() {
		Sprite moeda = new Sprite(0, 0, 80, 80, jogo, R.drawable.coin0);
		moeda.addFrame(jogo, R.drawable.coin1);
		moeda.addFrame(jogo, R.drawable.coin2);
		assertEquals("coin1", desenho(moeda, 1));
		// Starting from frame 0, one step gives coin1; two more give (2 + 1) % 3 = 0, which is
		// coin0.
		assertEquals("coin0", desenho(moeda, 2));
		moeda.setFrame(2);
		assertEquals("coin2", desenho(moeda, 0));
		moeda.matar();
		assertEquals("", desenho(moeda, 0));
		moeda.reviver();
		assertEquals("coin2", desenho(moeda, 0));
	}

	/** The drawable that the sprite draws after n steps of animar, "" when it draws none. */
	private String desenho(Sprite s, int passos) {
		for (int i = 0; i < passos; i++) s.animar();
		Canvas canvas = new Canvas();
		s.desenhar(canvas);
		// Nothing drawn leaves the description without a drawable name, so the replacement gives
		// "".
		return shadowOf(canvas).getDescription().replaceAll("(?s).*drawable/(\\w+) .*", "$1");
	}

	@Test
	public void velocidadeDoPassaro() {
		Bird b = new Bird(0, 0, 90, 104, jogo, R.drawable.bird);
		b.moverAbaixo();
		assertEquals(4, b.getPosY());
		b.aumentarVelocidade();
		b.aumentarVelocidade();
		b.moverAbaixo();
		// Two raises give speed 6, so 4 + 6 = 10; after the reset, 10 + 4 = 14.
		assertEquals(10, b.getPosY());
		b.resetaVelocidade();
		b.moverAbaixo();
		assertEquals(14, b.getPosY());
	}

	@Test
	public void escalaESorteio() {
		assertEquals(768, jogo._x(768));
		jogo.layout(0, 0, 384, 512);
		// After layout to 384 by 512, 768 * 384 / 768 = 384 and 100 * 512 / 1024 = 50.
		assertEquals(384, jogo._x(768));
		assertEquals(50, jogo._y(100));

		boolean[] visto = new boolean[4];
		// nextInt(3) gives 0 to 2, plus 1 gives 1 to 3; the chance that 200 draws miss a given
		// value is (2/3)^200.
		for (int i = 0; i < 200; i++) visto[jogo.sorteiaInteiro(1, 3)] = true;
		assertTrue(!visto[0] && visto[1] && visto[2] && visto[3]);
	}

	@Test
	public void arquivoDoRecord() {
		GerenciadorDeArquivo arquivo = new GerenciadorDeArquivo(jogo, "teste.txt");
		// A missing file reads as 0.
		assertEquals(0, arquivo.getPontos());
		arquivo.gravarPontos(42);
		// MODE_PRIVATE overwrites, so 7 replaces 42 rather than being appended after it.
		arquivo.gravarPontos(7);
		assertEquals(7, new GerenciadorDeArquivo(jogo, "teste.txt").getPontos());
	}

	@Implements(SoundPool.class)
	public static class SoundPoolComParada extends ShadowSoundPool {
		static int parado;

		@Implementation
		protected void stop(int stream) {
			// Records the stream passed to stop, so the test can see which ID stopSound used.
			parado = stream;
		}
	}

	@Test
	@Config(shadows = SoundPoolComParada.class)
	public void efeitoUmaVezEmLacoEParado() {
		SoundManager.initSounds();
		SoundManager.addSound(jogo.getContext(), 0, R.raw.pegou);
		SoundManager.addSound(jogo.getContext(), 1, R.raw.perdeu);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");

		SoundManager.playSound(1, 1);
		SoundManager.playSound(1, 1, true);
		assertEquals(0, shadowOf(pool).getResourcePlaybacks(R.raw.perdeu).get(0).loop);
		// With the loop flag, playSound asks SoundPool for loop -1, repeating without end; without
		// it, loop 0 plays once.
		assertEquals(-1, shadowOf(pool).getResourcePlaybacks(R.raw.perdeu).get(1).loop);

		// The shadow's play returns stream 1, while the sound's own ID is 2.
		SoundManager.stopSound(1);
		assertEquals(1, SoundPoolComParada.parado);
	}
}
