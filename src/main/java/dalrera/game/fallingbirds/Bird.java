package dalrera.game.fallingbirds;

/**
 * A falling bird: a Sprite with a speed, in design pixels per frame.
 */
public class Bird extends Sprite {

	private static final int VELOCIDADE_BASE = 4;

	private AbstractJogo jogo;
	private int velocidade = VELOCIDADE_BASE;

	public Bird(int posX, int posY, int largura, int altura, AbstractJogo jogo, int imagem) {
		super(posX, posY, largura, altura, jogo, imagem);
		this.jogo = jogo;
	}

	public void aumentarVelocidade() {
		velocidade++;
	}

	public void resetaVelocidade() {
		velocidade = VELOCIDADE_BASE;
	}

	public void moverAbaixo() {
		moverAbaixo(jogo._y(velocidade));
	}
}
