package dalrera.game.fallingbirds;

import android.content.Context;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * Keeps the best score as a whole number in a private file of the app.
 */
public class GerenciadorDeArquivo {

	private View view;
	private String nome;

	public GerenciadorDeArquivo(View view, String nome) {
		this.view = view;
		this.nome = nome;
	}

	/**
	 * The number kept in the file, 0 when there is no file yet.
	 */
	public int getPontos() {
		try (Scanner scanner = new Scanner(view.getContext().openFileInput(nome))) {
			return scanner.nextInt();
		} catch (FileNotFoundException e) {
			return 0;
		}
	}

	public void gravarPontos(int pontos) {
		try (FileOutputStream out = view.getContext().openFileOutput(nome, Context.MODE_PRIVATE)) {
			out.write(String.valueOf(pontos).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
