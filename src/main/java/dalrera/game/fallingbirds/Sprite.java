package dalrera.game.fallingbirds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * An image, or frames of one, at a position and size; drawn only while alive.
 */
public class Sprite {

	private int posX, posY, largura, altura;
	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private int frame = 0;
	private boolean vivo = true;

	public Sprite(int posX, int posY, int largura, int altura, View view, int imagem) {
		this.posX = posX;
		this.posY = posY;
		this.largura = largura;
		this.altura = altura;
		addFrame(view, imagem);
	}

	public void addFrame(View view, int imagem) {
		Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), imagem);
		frames.add(Bitmap.createScaledBitmap(bitmap, largura, altura, true));
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	/**
	 * Steps to the next frame, round again after the last.
	 */
	public void animar() {
		frame = (frame + 1) % frames.size();
	}

	public void desenhar(Canvas canvas) {
		if (vivo) canvas.drawBitmap(frames.get(frame), posX, posY, null);
	}

	public void moverAbaixo(int distancia) {
		posY += distancia;
	}

	public void moverAcima(int distancia) {
		posY -= distancia;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getAltura() {
		return altura;
	}

	public void matar() {
		vivo = false;
	}

	public void reviver() {
		vivo = true;
	}

	public boolean estaVivo() {
		return vivo;
	}

	/**
	 * Whether the point lies inside this sprite's box.
	 */
	public boolean detectaColisao(float x, float y) {
		return x >= posX && x <= posX + largura && y >= posY && y <= posY + altura;
	}

	/**
	 * Whether the two boxes overlap, alive or not.
	 */
	public boolean detectaColisao(Sprite outro) {
		return posX < outro.posX + outro.largura && outro.posX < posX + largura
				&& posY < outro.posY + outro.altura && outro.posY < posY + altura;
	}
}
