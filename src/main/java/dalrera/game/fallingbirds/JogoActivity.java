package dalrera.game.fallingbirds;

import android.app.Activity;
import android.os.Bundle;

import dalrera.game.fallingbird.R;

/**
 * The launcher Activity: loads the effects under the numbers Jogo plays and shows the game.
 */
public class JogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SoundManager.initSounds();
		SoundManager.addSound(this, 0, R.raw.pegou);
		SoundManager.addSound(this, 1, R.raw.perdeu);
		SoundManager.addSound(this, 2, R.raw.lento);
		SoundManager.addSound(this, 3, R.raw.bomba);

		setContentView(new Jogo(this));
	}
}
