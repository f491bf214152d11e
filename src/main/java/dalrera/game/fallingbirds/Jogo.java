/*
 * Runs a falling-birds catch game on top of AbstractJogo, driven by a state machine that goes from
 * MENU to JOGANDO to GAMEOVER and back to MENU. update advances the current state once per frame,
 * desenhar paints it, and processaClique and processaMovimento handle touches. inicializar builds
 * every sprite the first time update sees a nonzero screen size. Positions are written in 768 by
 * 1024 design units and passed through _x and _y. The best score is kept through
 * GerenciadorDeArquivo, and sound effects are played by index through SoundManager.
 */
package dalrera.game.fallingbirds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;

import dalrera.game.fallingbird.R;

public class Jogo extends AbstractJogo {

	/**
	 * Holds the best score in "fallingbird.txt". It is read at init and at each round start, and
	 * written only when a round ends above the loaded record.
	 */
	private GerenciadorDeArquivo arquivo = new GerenciadorDeArquivo(this, "fallingbird.txt");

	// -----------------------------------------
	// Sprites
	// -----------------------------------------
	private Sprite cenario, cesta, placar, menu, moeda, share, moregames, birdSlow;
	private Sprite birdBomb, playagain, btnpause, btnsoundon, iconeNewGame;
	/**
	 * Five life icons at x 500 to 700. Each lost life kills vidas[5 - nvidas], so the icons
	 * disappear from left to right.
	 */
	private Sprite[] vidas;
	
	/**
	 * A fixed pool of 50 birds that is repositioned and revived for every wave instead of being
	 * reallocated.
	 */
	private Bird[] birds;
	// -----------------------------------------

	// -----------------------------------------
	// Dimensões Tela Smartphone
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static final float DEVWIDTH = 768f;
	public static final float DEVHEIGHT = 1024f;
	// -----------------------------------------

	private static final int MENU = 0;
	private static final int JOGANDO = 10;
	private static final int GAMEOVER = 20;

	/**
	 * tempo counts frames inside the current second. It restarts from zero on the game-over panel,
	 * but time is only reset in inicializar, so time keeps counting across rounds.
	 */
	private int estado, tempo;

	/**
	 * time counts whole seconds. timeBirdSlow and timeBirdBomb are random delays in seconds.
	 * tempoBirdSlow and tempoBirdBomb count frames while that bird is dead.
	 */
	private int time, timeBirdSlow, tempoBirdSlow, timeBirdBomb, tempoBirdBomb;

	/**
	 * Starts at y 1100, below the 1024-high screen, so the scoreboard can slide up into view on
	 * game over.
	 */
	private int posYPlacar;

	/**
	 * The number of birds in the current wave not yet caught or lost; the wave respawns when it
	 * reaches 0.
	 */
	private int size;

	private int pontos, nvidas;

	private int record;

	private CrossAd crossAd = null;

	private Typeface tf;
	public MediaPlayer musica;

	/**
	 * MediaPlayer.create returns null if the player cannot be created, which is why every use of
	 * musica checks for null.
	 */
	public Jogo(Context context) {
		super(context);

		this.context = context;
		tf = Typeface.createFromAsset(context.getAssets(), "pixel.ttf");
		this.musica = MediaPlayer.create(context, R.raw.musica);
	}

	public void inicializar() {
		// Define a qtde de quadros por segundo
		fps = 60;
		estado = MENU;

		size = 50;

		/* Define o tempo inicial = zero */
		tempo = 0;

		pontos = 0;
		time = 0;

		nvidas = 5;

		tempoBirdSlow = 0;
		timeBirdSlow = sorteiaInteiro(45, 100);
		tempoBirdBomb = 0;
		timeBirdBomb = sorteiaInteiro(15, 30);

		// Vidas
		vidas = new Sprite[5];
		vidas[0] = new Sprite(_x(500), _y(10), _x(40), _y(40), this, R.drawable.bird);
		vidas[1] = new Sprite(_x(550), _y(10), _x(40), _y(40), this, R.drawable.bird);
		vidas[2] = new Sprite(_x(600), _y(10), _x(40), _y(40), this, R.drawable.bird);
		vidas[3] = new Sprite(_x(650), _y(10), _x(40), _y(40), this, R.drawable.bird);
		vidas[4] = new Sprite(_x(700), _y(10), _x(40), _y(40), this, R.drawable.bird);

		posYPlacar = _y(1100);

		placar = new Sprite(_x(160), posYPlacar, _x(450), _y(256), this, R.drawable.placar);
		moregames = new Sprite(placar.getPosX() + _x(65), placar.getPosY() + (placar.getAltura() + _y(10)), _x(315), _y(79), this, R.drawable.moregames);
		playagain = new Sprite(placar.getPosX() + _x(65), placar.getPosY() + (placar.getAltura() + _y(89)), _x(315), _y(79), this, R.drawable.playagain);
		share = new Sprite(placar.getPosX() + _x(65), placar.getPosY() + (placar.getAltura() - _y(86)), _x(315), _y(56), this, R.drawable.share);

		this.btnpause = new Sprite(_x(10), _y(10), _x(80), _y(80), this, R.drawable.btnpause);
		this.btnpause.addFrame(this, R.drawable.btnplay);

		this.btnsoundon = new Sprite(_x(10), _y(100), _x(80), _y(80), this, R.drawable.btnsoundon);
		this.btnsoundon.addFrame(this, R.drawable.btnsoundoff);

		this.iconeNewGame = new Sprite(_x(20), _y(650), _x(168), _y(188), this, R.drawable.icone);
		this.record = arquivo.getPontos();

		cenario = new Sprite(_x(0), _y(0), _x(768), _y(1024), this, R.drawable.fundo);
		menu = new Sprite(_x(0), _y(0), _x(768), _y(1024), this, R.drawable.menu);
		cesta = new Sprite(_x(284), _y(650), _x(160), _y(60), this, R.drawable.cesta);

		// Each bird gets its own 300-unit band above the top edge: bird 0 at 700–1000, bird 1 at
		// 1000–1300, up to bird 49 at 15400–15700. This makes the birds arrive one after another
		// instead of all at once.
		birds = new Bird[50];
		int ylow = 700;
		int yhi = 1000;
		for (int i = 0; i < birds.length; i++) {
			int posAleatorioX = sorteiaInteiro(0, 768 - 80);
			int posAleatorioY = sorteiaInteiro(ylow, yhi);
			// The y value is negated so that the bird starts above the visible area.
			Bird b = new Bird(_x(posAleatorioX), _y(posAleatorioY) * -1, _x(90), _y(104), this, R.drawable.bird);
			b.aumentarVelocidade();
			birds[i] = b;
			ylow = yhi;
			yhi = ylow + 300;
		}

		// The coin starts off-screen and dead. It has 13 frames, coin0 to coin12, which animar
		// cycles through while it falls.
		moeda = new Sprite(_x(-200), _y(400), _x(80), _y(80), this, R.drawable.coin0);
		moeda.addFrame(this, R.drawable.coin1);
		moeda.addFrame(this, R.drawable.coin2);
		moeda.addFrame(this, R.drawable.coin3);
		moeda.addFrame(this, R.drawable.coin4);
		moeda.addFrame(this, R.drawable.coin5);
		moeda.addFrame(this, R.drawable.coin6);
		moeda.addFrame(this, R.drawable.coin7);
		moeda.addFrame(this, R.drawable.coin8);
		moeda.addFrame(this, R.drawable.coin9);
		moeda.addFrame(this, R.drawable.coin10);
		moeda.addFrame(this, R.drawable.coin11);
		moeda.addFrame(this, R.drawable.coin12);
		moeda.matar();

		birdSlow = new Sprite(0, _y(-100), _x(90), _y(104), this, R.drawable.birdslow);
		birdSlow.matar();

		birdBomb = new Sprite(0, _y(-100), _x(90), _y(104), this, R.drawable.birdbomb);
		birdBomb.matar();

		if (musica != null) {
			musica.setLooping(true);
		}
		
		crossAd = new CrossAd(this, context);
		// Set last, so update stops calling inicializar only after every sprite exists.
		inicializou = true;
	}

	private Context context;

	private boolean pause = false;
	private boolean pegouMoeda = false;
	private boolean sndon = true;

	@Override
	public void processaClique(float xTela, float yTela) {
		if (estado == MENU) {
			if (iconeNewGame.detectaColisao(xTela, yTela)) {
				// A tap on the icon only opens the ad link. Any other tap on the menu starts a
				// round.
				if (crossAd.possuiInternet()) crossAd.openAdLink("market://search?q=pname:dalrera.game.riverraidremake");
			} else {
				this.record = arquivo.getPontos();

				pontos = 0;
				size = 50;

				// The scoreboard and its buttons are rebuilt at y 1100 because the previous game
				// over slid them up to about 300.
				posYPlacar = _y(1100);

				placar = new Sprite(_x(160), posYPlacar, _x(450), _y(256), this, R.drawable.placar);
				moregames = new Sprite(placar.getPosX() + _x(65), placar.getPosY() + (placar.getAltura() + _y(10)), _x(315), _y(79), this, R.drawable.moregames);
				playagain = new Sprite(placar.getPosX() + _x(65), placar.getPosY() + (placar.getAltura() + _y(89)), _x(315), _y(79), this, R.drawable.playagain);
				share = new Sprite(placar.getPosX() + _x(65), placar.getPosY() + (placar.getAltura() - _y(86)), _x(315), _y(56), this, R.drawable.share);

				moeda.matar();
				// Blocks coin scoring until a new coin spawns, because a spawn sets this back to
				// false.
				pegouMoeda = true;

				int ylow = 700;
				int yhi = 1000;
				for (int i = 0; i < birds.length; i++) {
					int posAleatorioX = sorteiaInteiro(0, 768 - 80);
					int posAleatorioY = sorteiaInteiro(ylow, yhi);
					birds[i].setPosX(_x(posAleatorioX));
					birds[i].setPosY(_y(posAleatorioY) * -1);
					birds[i].reviver();
					// Birds go back to their base speed for a new round, while each later wave
					// calls aumentarVelocidade.
					birds[i].resetaVelocidade();
					ylow = yhi;
					yhi = ylow + 300;
				}

				// Inicia a trilha sonora
				if (sndon && musica != null) musica.start();

				estado = JOGANDO;
			}
		} else if (estado == JOGANDO) {
			// Frame 1 is the play icon, shown while the game is paused.
			if (btnpause.detectaColisao(xTela, yTela)) {
				if (!pause) {
					pause = true;
					btnpause.setFrame(1);
				} else {
					pause = false;
					btnpause.setFrame(0);
				}
			}

			// sndon also gates every sound effect, not just the music.
			if (btnsoundon.detectaColisao(xTela, yTela)) {
				if (sndon) {
					sndon = false;
					if (musica != null) musica.pause();
					btnsoundon.setFrame(1);
				} else {
					sndon = true;
					if (musica != null) musica.start();
					btnsoundon.setFrame(0);
				}
			}
		} else if (estado == GAMEOVER) {
			if (playagain.detectaColisao(xTela, yTela)) {
				// Play again only returns to the menu and restores the lives. The round itself is
				// reset by the next menu tap.
				estado = MENU;
				nvidas = 5;
				for (int i = 0; i < vidas.length; i++) {
					vidas[i].reviver();
				}
				if (musica != null) musica.pause();
			} else if (moregames.detectaColisao(xTela, yTela)) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse("market://search?q=Sample+Publisher"));
				getContext().startActivity(it);
			} else if (share.detectaColisao(xTela, yTela)) {
				Intent shareIntent = new PlusShare.Builder(context)
						.setType("text/plain")
						.setText("I'm playing Raining Birds and My Score is " + pontos + " points. Do you want to play with me?")
						.setContentUrl(
								Uri.parse("https://play.google.com/store/apps/details?id=dalrera.game.fallingbird"))
						.getIntent();
				context.startActivity(shareIntent);
			}
		}
	}

	@Override
	public void processaMovimento(float xTela, float yTela) {
		if (estado == JOGANDO) {
			// The 70 offset puts the finger near the middle of the 160-wide basket.
			// Mova sua cesta
			cesta.setPosX((int) xTela - _x(70));
		}
	}

	@Override
	public void update() {
		// The frame that calls inicializar does nothing else.
		if ((get_Width() > 0) && (get_Height() > 0) && !inicializou) {
			inicializar();
		} else {
			/* Define a quantidade de quadros por segundo */
			fps = 60;

			switch (estado) {
				case JOGANDO:
					if (!pause) {
						tempo++;
						// At 60 fps, time goes up once per second.
						if (tempo == fps) {
							time++;
							tempo = 0;
						}

						if (moeda.getPosY() > _y(1024)) {
							moeda.matar();
						}

						// A dead coin may spawn only during seconds whose count is a multiple of
						// 5, including second 0. Each frame of such a second rolls 1 to 100, and
						// only a roll above 80 spawns the coin.
						if (!moeda.estaVivo() && time % 5 == 0) {
							int prob = sorteiaInteiro(1, 100);
							if (prob > 80) {
								moeda.setPosY(_y(-100));
								moeda.setPosX(_x(sorteiaInteiro(0, 768 - 83)));
								moeda.reviver();
								pegouMoeda = false;
							}
						} else {
							moeda.animar();
							moeda.moverAbaixo(_y(5));

							// pegouMoeda keeps the same coin from scoring twice. A caught coin is
							// worth 20 points.
							if (cesta.detectaColisao(moeda) && !pegouMoeda) {
								moeda.matar();
								if (sndon) SoundManager.playSound(0, 1);
								pontos += 20;
								pegouMoeda = true;
							}
						}

						if (!birdSlow.estaVivo()) {
							tempoBirdSlow++;
						}

						// The timer only runs while the bird is dead. For example, a delay of 45
						// seconds needs 45 × 60 = 2700 dead frames before it respawns.
						if (tempoBirdSlow >= fps * timeBirdSlow) {
							birdSlow.setPosX(_x(sorteiaInteiro(0, 768 - 118)));
							birdSlow.setPosY(_y(-100));
							birdSlow.reviver();

							tempoBirdSlow = 0;
							timeBirdSlow = sorteiaInteiro(45, 100);
						}

						if (birdSlow.estaVivo()) {
							birdSlow.moverAbaixo(_y(4));
							if (birdSlow.getPosY() > _y(1024)) {
								birdSlow.matar();
							} else if (birdSlow.detectaColisao(cesta)) {

								birdSlow.matar();

								if (sndon) SoundManager.playSound(2, 1);

								// Catching the slow bird puts every bird in the pool back to its
								// base speed.
								for (int i = 0; i < birds.length; i++)
									birds[i].resetaVelocidade();
							}
						}

						if (!birdBomb.estaVivo()) {
							tempoBirdBomb++;
						}

						if (tempoBirdBomb >= fps * timeBirdBomb) {
							birdBomb.setPosX(_x(sorteiaInteiro(0, 768 - 118)));
							birdBomb.setPosY(_y(-100));
							birdBomb.reviver();

							tempoBirdBomb = 0;
							timeBirdBomb = sorteiaInteiro(15, 30);
						}

						if (birdBomb.estaVivo()) {
							// The bomb falls 7 units per frame, faster than the slow bird's 4.
							// Catching it costs a life instead of scoring.
							birdBomb.moverAbaixo(_y(7));
							if (birdBomb.getPosY() > _y(1024)) {
								birdBomb.matar();
							} else if (birdBomb.detectaColisao(cesta)) {

								birdBomb.matar();
								if (sndon) SoundManager.playSound(3, 1);

								// With 5 lives, the first four losses hide vidas[0] to vidas[3],
								// for nvidas values 5 to 2. The fifth loss ends the game and
								// leaves vidas[4] drawn.
								if (nvidas > 1) {
									vidas[5 - nvidas].matar();
									nvidas--;
								} else {
									estado = GAMEOVER;
									if (pontos > record) {
										arquivo.gravarPontos(pontos);
									}
								}
							}
						}

						for (int i = 0; i < birds.length; i++) {
							// A bird is moved every frame whether it is alive or not. Only live
							// birds can be caught or lost.
							birds[i].moverAbaixo();

							// Colide com a cesta
							if (birds[i].estaVivo() && cesta.detectaColisao(birds[i])) {
								birds[i].matar();

								if (sndon) SoundManager.playSound(0, 1);

								size--;
								pontos++;
							} else {
								// The break means at most one bird can cost a life per frame. The
								// birds after it in the array skip their move for that frame.
								if (birds[i].estaVivo() && birds[i].getPosY() > _y(1024)) {
									if (nvidas > 1) {
										birds[i].matar();

										if (sndon) SoundManager.playSound(1, 1);

										size--;
										vidas[5 - nvidas].matar();
										nvidas--;
										break;
									} else {
										estado = GAMEOVER;
										if (pontos > record) {
											arquivo.gravarPontos(pontos);
										}
										break;
									}
								}

								// Todos os pássaros da leva saíram de jogo
								if (size == 0) {
									size = 50;
									int ylow = 700;
									int yhi = 1000;
									for (int j = 0; j < birds.length; j++) {
										int posAleatorioX = sorteiaInteiro(0, 768 - 50);
										int posAleatorioY = sorteiaInteiro(ylow, yhi);
										birds[j].setPosX(_x(posAleatorioX));
										birds[j].setPosY(_y(posAleatorioY) * -1);
										birds[j].reviver();
										birds[j].aumentarVelocidade();
										ylow = yhi;
										yhi = ylow + 300;
									}
								}
							}
						}
					}
					break;

				case GAMEOVER:

					tempo++;
					// With integer division 60 / 40 is 1, so the panel moves every frame. Starting
					// at 1100, it moves 14 units per frame: after 57 moves it is at 302, and the
					// 58th move stops it at 288.
					if (tempo >= fps / 40) {
						tempo = 0;
						if (this.placar.getPosY() > _y(300)) {
							this.placar.moverAcima(_y(14));
							this.moregames.moverAcima(_y(14));
							this.playagain.moverAcima(_y(14));
							this.share.moverAcima(_y(14));
						}
					}
					break;
			}
		}
	}

	@Override
	public void desenhar(Canvas canvas) {
		if ((get_Width() > 0) && (get_Height() > 0)) {
			Paint p = new Paint();

			switch (estado) {
				case MENU:

					menu.desenhar(canvas);
					this.iconeNewGame.desenhar(canvas);
					break;

				case JOGANDO:

					if (!pause) {

						cenario.desenhar(canvas);

						p.setColor(Color.WHITE);
						p.setAntiAlias(true);
						p.setTextSize(_x(60));
						p.setTypeface(tf);

						// The x position moves left as the score gains digits so the number stays
						// near the center. For example, 42 is drawn at 330 and 1234 at 280. Scores
						// of 100000 or more fall through and are drawn at 0.
						int x = 0;
						if (pontos < 10) {
							x = 350;
						} else if (pontos < 100) {
							x = 330;
						} else if (pontos < 1000) {
							x = 305;
						} else if (pontos < 10000) {
							x = 280;
						} else if (pontos < 100000) {
							x = 255;
						}

						canvas.drawText(pontos + "", _x(x), _y(130), p);

						cesta.desenhar(canvas);

						for (int i = 0; i < birds.length; i++) {
							birds[i].desenhar(canvas);
						}

						moeda.desenhar(canvas);
						birdSlow.desenhar(canvas);

						birdBomb.desenhar(canvas);
					} else {
						// While paused, only the background and "Paused" are drawn. The birds,
						// basket, coin and score are hidden.
						cenario.desenhar(canvas);

						p.setColor(Color.WHITE);
						p.setAntiAlias(true);
						p.setTextSize(_x(30));
						p.setTypeface(tf);

						canvas.drawText("Paused", _x(120), _y(60), p);
					}

					// The buttons and lives are drawn whether or not the game is paused.
					btnpause.desenhar(canvas);

					btnsoundon.desenhar(canvas);

					for (int i = 0; i < vidas.length; i++)
						vidas[i].desenhar(canvas);

					break;

				case GAMEOVER:

					cenario.desenhar(canvas);
					placar.desenhar(canvas);
					moregames.desenhar(canvas);
					playagain.desenhar(canvas);
					share.desenhar(canvas);

					p.setColor(Color.WHITE);
					p.setAntiAlias(true);
					p.setTextSize(_x(30));
					p.setTypeface(tf);

					canvas.drawText("Points", placar.getPosX() + _x(40), placar.getPosY() + _y(60), p);
					canvas.drawText(pontos + "", placar.getPosX() + _x(300), placar.getPosY() + _y(60), p);
					canvas.drawText("Record", placar.getPosX() + _x(40), placar.getPosY() + _y(100), p);
					canvas.drawText(record + "", placar.getPosX() + _x(300), placar.getPosY() + _y(100), p);

					// record still holds the value loaded at round start, so "NEW RECORD" shows
					// even after the new score has been saved.
					if (pontos > record) {
						p.setColor(Color.rgb(0, 200, 0));
						canvas.drawText("NEW RECORD", placar.getPosX() + _x(40), placar.getPosY() + _y(150), p);
					}

					p.setColor(Color.rgb(255, 196, 0));
					p.setTextSize(_x(60));
					canvas.drawText("Game Over", _x(115), _y(280), p);
					break;
			}
		}
	}
}
