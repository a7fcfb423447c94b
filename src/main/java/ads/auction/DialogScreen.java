/*
 * Subclass of AudioResources that adds nothing; its constructor only passes the sound mixer up.
 */
package ads.auction;

import ads.trajectory.AudioResources;
import app.slot.SoundMixer;

public class DialogScreen extends AudioResources
{
	//-------------------------------------------------------------------------
	public DialogScreen(SoundMixer peer)
	{
		super(peer);
	}
	//-------------------------------------------------------------------------
}
