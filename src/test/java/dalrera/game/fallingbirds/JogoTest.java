/*
 * Plays the game end to end under Robolectric, driven through its real entry points. Each test
 * builds JogoActivity and takes the Jogo view from the content frame. It then advances the main
 * looper in 16 ms frames and sends touches. Results are read from a drawn canvas, from Jogo's
 * fields by name through reflection, from the SoundPool shadow, and from the record file. Helpers
 * move sprites straight to where the game reacts, rather than waiting for play to bring them
 * there.
 */
package dalrera.game.fallingbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import dalrera.game.fallingbird.R;

/**
 * The jobs, played through the launcher Activity on a 768 by 1024 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JogoTest {

	private JogoActivity activity;
	private Jogo jogo;
	/**
	 * abrir registers media info for this source, so the shadow MediaPlayer can prepare the music;
	 * toqueNoMenuComecaRodada registers an exception for the same source to make creation fail.
	 */
	private DataSource musica = DataSource.toDataSource("android.resource://dalrera.game.fallingbird/" + R.raw.musica);

	@Before
	public void abrir() {
		// A duration of 500 ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(musica, new ShadowMediaPlayer.MediaInfo(500, 0));
		activity = Robolectric.buildActivity(JogoActivity.class).setup().get();
		// JogoActivity sets Jogo itself as the content view, so it is the frame's first child.
		jogo = (Jogo) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Runs the loop that AbstractJogo's constructor posted before any test looks at the
		// screen.
		quadros(1);
	}

	private void quadros(int n) {
		// AbstractJogo waits 1000 / fps between frames, 1000 / 60 = 16 ms in integer math, so
		// idling 16 * n ms gives about n frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	private void tocar(int acao, float x, float y) {
		// onTouchEvent passes on only ACTION_DOWN and ACTION_MOVE.
		jogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, x, y, 0));
	}

	/** The bitmaps drawn, with their places, then each text drawn on its own line. */
	private String tela() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888));
		// draw reaches onDraw, which draws nothing until the game has set inicializou.
		jogo.draw(canvas);
		ShadowCanvas s = shadowOf(canvas);
		StringBuilder tela = new StringBuilder(s.getDescription());
		// Each text is wrapped in newlines, so "\n0\n" matches a whole drawn text and not a digit
		// inside a longer one.
		for (int i = 0; i < s.getTextHistoryCount(); i++) tela.append("\n" + s.getDrawnTextEvent(i).text + "\n");
		return tela.toString();
	}

	private Sprite sprite(String nome) {
		return ReflectionHelpers.getField(jogo, nome);
	}

	private Bird[] birds() {
		return ReflectionHelpers.getField(jogo, "birds");
	}

	private boolean tocou(int efeito) {
		// The shadow checks by resource ID, so the effect numbers that JogoActivity registers are
		// compared through their R.raw IDs.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool")).wasResourcePlayed(efeito);
	}

	/** Puts a sprite on the basket, alive, to be caught on the next frame. */
	private void naCesta(Sprite s) {
		// A caught or missed sprite may be dead, and a dead sprite is not drawn.
		s.reviver();
		s.setPosX(sprite("cesta").getPosX());
		// 640 is 10 above the basket's top at 650 (see cestaSegueODedo).
		s.setPosY(640);
	}

	/** Drops birds 0 to n - 1 below the screen, away from the basket: one is missed a frame. */
	private void perder(int n) {
		for (int i = 0; i < n; i++) {
			birds()[i].setPosX(0);
			// 1100 lies below the 1024-high screen, and x 0 keeps the bird off the basket.
			birds()[i].setPosY(1100);
		}
		quadros(n);
	}

	private void novaRodada() {
		tocar(MotionEvent.ACTION_DOWN, 400, 200);
	}

	private void pontuar() {
		// Bird 10 is chosen because gameOver moves only birds 0 to 4, so scoring and losing never
		// touch the same bird.
		naCesta(birds()[10]);
		quadros(1);
	}

	private void gameOver() {
		perder(5);
		// A further 60 frames, about one second, pass before the end panel is read.
		quadros(60);
	}

	@Test
	public void inicia() {
		String tela = tela();
		assertTrue(tela.contains("drawable/menu scaled to 768 x 1024"));
		// This icon box, 168 by 188 from (20,650), contains the tap at (100,700) in
		// iconeAbreOutroJogoSoComInternet.
		assertTrue(tela.contains("drawable/icone scaled to 168 x 188 with filter true at (20,650)"));
		assertTrue(jogo.musica != null);
		int[] efeitos = { R.raw.pegou, R.raw.perdeu, R.raw.lento, R.raw.bomba };
		for (int i = 0; i < 4; i++) {
			SoundManager.playSound(i, 1);
			assertTrue(tocou(efeitos[i]));
		}
	}

	@Test
	public void iconeAbreOutroJogoSoComInternet() {
		tocar(MotionEvent.ACTION_DOWN, 100, 700);
		// The shadow ConnectivityManager reports a connected network by default, so this first tap
		// opens the link.
		assertEquals("market://search?q=pname:dalrera.game.riverraidremake",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With no active network, possuiInternet is false, and the tap must neither start an
		// Activity nor leave the menu.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tocar(MotionEvent.ACTION_DOWN, 100, 700);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(tela().contains("drawable/menu"));
	}

	@Test
	public void toqueNoMenuComecaRodada() {
		novaRodada();
		assertTrue(jogo.musica.isPlaying());
		for (int i = 0; i < 50; i++) {
			// Birds start stacked above the screen, each 300 higher than the last; for example,
			// bird 2 starts between -1600 and -1300.
			assertTrue(birds()[i].getPosY() <= -700 - 300 * i && birds()[i].getPosY() >= -1000 - 300 * i);
		}
		int y = birds()[0].getPosY();
		quadros(1);
		// A base speed of 4, scaled by _y on a 1024-high screen, gives 4 * 1024 / 1024 = 4 per
		// frame.
		assertEquals(y + 4, birds()[0].getPosY());
		String tela = tela();
		assertTrue(tela.contains("drawable/fundo"));
		assertTrue(tela.contains("\n0\n"));

		// With no music, as when MediaPlayer.create fails, the round, sound button and play again still work.
		ShadowMediaPlayer.addException(musica, new IOException());
		abrir();
		assertNull(jogo.musica);
		novaRodada();
		// The sound button is toggled off and on again with no music object, and then play again
		// is tapped.
		tocar(MotionEvent.ACTION_DOWN, 50, 140);
		tocar(MotionEvent.ACTION_DOWN, 50, 140);
		gameOver();
		tocar(MotionEvent.ACTION_DOWN, 380, 670);
		assertTrue(tela().contains("drawable/menu"));
	}

	@Test
	public void cestaSegueODedo() {
		novaRodada();
		tocar(MotionEvent.ACTION_MOVE, 400, 900);
		// The basket follows the finger's x while its y stays at 650.
		assertTrue(tela().contains("drawable/cesta scaled to 160 x 60 with filter true at (330,650)"));
	}

	@Test
	public void passaroPegoDaUmPonto() {
		novaRodada();
		naCesta(birds()[0]);
		quadros(1);
		assertTrue(tocou(R.raw.pegou));
		assertTrue(tela().contains("\n1\n"));
	}

	@Test
	public void passaroPerdidoTiraAVidaDaEsquerdaEAUltimaEncerra() {
		novaRodada();
		perder(1);
		assertTrue(tocou(R.raw.perdeu));
		String tela = tela();
		assertFalse(tela.contains("at (500,10)"));
		// Lives are drawn at x 500 to 700 in steps of 50 at y 10, and the leftmost one goes first.
		assertTrue(tela.contains("at (550,10)"));

		perder(5);
		assertTrue(tela().contains("Game Over"));
	}

	@Test
	public void leva() {
		novaRodada();
		// All 50 birds are caught over two frames, giving one point each.
		for (Bird b : birds()) naCesta(b);
		quadros(2);
		assertTrue(tela().contains("\n50\n"));
		for (Bird b : birds()) assertTrue(b.estaVivo() && b.getPosY() < 0);
		int y = birds()[1].getPosY();
		quadros(1);
		// After all birds are caught, they come back alive above the screen one step faster: 4 + 1
		// = 5 per frame.
		assertEquals(y + 5, birds()[1].getPosY());
	}

	@Test
	public void moedaAparecePoucoAPoucoEDaVintePontosUmaVez() {
		novaRodada();
		quadros(60);
		// After 60 frames, about one second, the coin is drawn.
		assertTrue(tela().contains("drawable/coin"));

		// In second 1 no coin respawns, and the caught one stays over the basket for some frames.
		naCesta(sprite("moeda"));
		quadros(4);
		assertTrue(tocou(R.raw.pegou));
		assertTrue(tela().contains("\n20\n"));
	}

	@Test
	public void passaroLentoVoltaAVelocidadeBase() {
		novaRodada();
		// Every bird is raised to speed 5, so catching the slow bird must bring them back to 4.
		for (Bird b : birds()) b.aumentarVelocidade();
		naCesta(sprite("birdSlow"));
		quadros(1);
		assertTrue(tocou(R.raw.lento));
		int y = birds()[0].getPosY();
		quadros(1);
		assertEquals(y + 4, birds()[0].getPosY());
	}

	@Test
	public void bombaTiraVidaOuEncerra() {
		novaRodada();
		naCesta(sprite("birdBomb"));
		quadros(1);
		assertTrue(tocou(R.raw.bomba));
		// The bomb costs one life, the leftmost icon at x 500.
		assertFalse(tela().contains("at (500,10)"));

		// After three more losses, one life is left, and the next bomb ends the game.
		perder(3);
		naCesta(sprite("birdBomb"));
		quadros(1);
		assertTrue(tela().contains("Game Over"));
	}

	@Test
	public void pausa() {
		novaRodada();
		// The button at (50,50) pauses the round; the loop keeps running, but the bird does not
		// move for 10 frames.
		tocar(MotionEvent.ACTION_DOWN, 50, 50);
		int y = birds()[0].getPosY();
		quadros(10);
		assertEquals(y, birds()[0].getPosY());
		String tela = tela();
		assertTrue(tela.contains("Paused") && tela.contains("drawable/btnplay"));

		tocar(MotionEvent.ACTION_DOWN, 50, 50);
		quadros(1);
		assertEquals(y + 4, birds()[0].getPosY());
	}

	@Test
	public void som() {
		novaRodada();
		// Sound off pauses the music and silences the effects.
		tocar(MotionEvent.ACTION_DOWN, 50, 140);
		assertFalse(jogo.musica.isPlaying());
		assertTrue(tela().contains("drawable/btnsoundoff"));
		naCesta(birds()[0]);
		quadros(1);
		assertFalse(tocou(R.raw.pegou));

		tocar(MotionEvent.ACTION_DOWN, 50, 140);
		assertTrue(jogo.musica.isPlaying());
	}

	@Test
	public void fimDeJogoGuardaORecordEMostraOPlacar() throws Exception {
		novaRodada();
		pontuar();
		gameOver();
		// The record is stored as text, so a score of 1 reads back as "1".
		assertEquals("1", new String(activity.openFileInput("fallingbird.txt").readAllBytes()));
		String tela = tela();
		assertTrue(tela.contains("drawable/placar scaled to 450 x 256 with filter true at (160,288)"));
		// The panel shows the record read before this round, 0, next to the new score.
		assertTrue(tela.contains("Points\n\n1\n\nRecord\n\n0\n\nNEW RECORD\n\nGame Over"));
	}

	@Test
	public void fimDeJogoAbaixoDoRecordNaoGrava() throws Exception {
		// A record of 5 is above the score of 1 made below, so the file must stay unchanged.
		activity.openFileOutput("fallingbird.txt", Context.MODE_PRIVATE).write("5".getBytes());
		novaRodada();
		pontuar();
		gameOver();
		assertEquals("5", new String(activity.openFileInput("fallingbird.txt").readAllBytes()));
		assertFalse(tela().contains("NEW RECORD"));

		// A tap outside every button of the panel does nothing.
		tocar(MotionEvent.ACTION_DOWN, 50, 50);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(tela().contains("Game Over"));
	}

	@Test
	public void jogarDeNovoLeORecordNovo() {
		novaRodada();
		pontuar();
		gameOver();
		tocar(MotionEvent.ACTION_DOWN, 380, 670);
		// Play again stops the music and returns to the menu.
		assertFalse(jogo.musica.isPlaying());
		assertTrue(tela().contains("drawable/menu"));

		novaRodada();
		String tela = tela();
		// The new round shows all five lives again, at x 500, 550, 600, 650 and 700.
		for (int x = 500; x <= 700; x += 50) assertTrue(tela.contains("at (" + x + ",10)"));
		gameOver();
		assertTrue(tela().contains("Record\n\n1\n"));

		// A fresh Activity still reads a record of 1, so the record outlives the Activity through
		// the file.
		abrir();
		novaRodada();
		gameOver();
		assertTrue(tela().contains("Record\n\n1\n"));
	}

	@Test
	public void maisJogos() {
		novaRodada();
		gameOver();
		tocar(MotionEvent.ACTION_DOWN, 380, 590);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The button at (380,590) opens a store search.
		assertEquals("market://search?q=Sample+Publisher", it.getDataString());
	}

	@Test
	public void compartilhar() {
		novaRodada();
		pontuar();
		gameOver();
		tocar(MotionEvent.ACTION_DOWN, 380, 480);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, it.getAction());
		String texto = it.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texto.contains("My Score is 1 points"));
		// The PlusShare builder joins the text and the address with a space into EXTRA_TEXT.
		assertTrue(texto.contains("https://play.google.com/store/apps/details?id=dalrera.game.fallingbird"));
	}
}
