package dalrera.game.fallingbirds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Base view of the game: runs update and a redraw fps times a second on the main thread, and
 * hands touches to processaClique (finger down) and processaMovimento (finger moving).
 */
public abstract class AbstractJogo extends View {

	protected int fps = 60;
	protected boolean inicializou = false;

	private Random random = new Random();

	private Runnable laco = new Runnable() {
		public void run() {
			update();
			invalidate();
			postDelayed(this, 1000 / fps);
		}
	};

	public AbstractJogo(Context context) {
		super(context);
		post(laco);
	}

	public abstract void processaClique(float xTela, float yTela);

	public abstract void processaMovimento(float xTela, float yTela);

	public abstract void update();

	public abstract void desenhar(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing to draw before inicializar has built the sprites.
		if (inicializou) desenhar(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			processaClique(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			processaMovimento(event.getX(), event.getY());
		}
		return true;
	}

	public int get_Width() {
		return getWidth();
	}

	public int get_Height() {
		return getHeight();
	}

	/**
	 * A horizontal number of the 768 by 1024 design, scaled to the view's width.
	 */
	public int _x(int x) {
		return (int) (x * get_Width() / Jogo.DEVWIDTH);
	}

	public int _y(int y) {
		return (int) (y * get_Height() / Jogo.DEVHEIGHT);
	}

	/**
	 * A random whole number from inicio to fim, both included.
	 */
	public int sorteiaInteiro(int inicio, int fim) {
		return inicio + random.nextInt(fim - inicio + 1);
	}
}
