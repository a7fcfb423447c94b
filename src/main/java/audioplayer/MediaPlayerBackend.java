/*
 * Loads sound resources into Android MediaPlayer instances and builds the channel, handle and
 * SoundPool objects that the bank engine asks for by type code. readResource opens the asset,
 * starts asynchronous preparation and records which player belongs to which resource. onPrepared
 * and onError use that mapping to settle the resource's state.
 */
package audioplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import ads.config.AppEngine;
import app.assets.AssetUtils;
import app.resource.Resource;
import app.slot.BankSoundEngine;
import app.slot.Voice;

public class MediaPlayerBackend
	extends BankSoundEngine
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	private Context context2;
	
	protected MediaPlayerBackend(AppEngine appEngine, Context context)
	{
		super(appEngine);
		this.context2 = context;
	}
	
	@Override
	public void readResource(Resource resource)
	{
		try
		{
			// A failed asset open and a rethrown setDataSource failure both land in the outer
			// catch, which sets the resource to state 0 with no data.
			AssetFileDescriptor descriptor = AssetUtils.openAssetFd(this.context2, resource.getName());
			MediaPlayer player = new MediaPlayer();
			try
			{
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			}
			catch (IOException e)
			{
				player.release();
				throw e;
			}
			finally
			{
				// The descriptor is closed whether or not setDataSource succeeded. On failure the
				// player is released before the exception is rethrown.
				descriptor.close();
			}
			Voice voice = (Voice)newObjectWithData(1402, player);
			// The player must be registered before prepareAsync so that the prepared and error
			// callbacks can look this resource up.
			putKeyed(resource, player);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.prepareAsync();
			resource.setState(1, voice);
			return;
		}
		catch (IOException e)
		{
			resource.setState(0, null);
		}
	}
	
	@Override
	protected Object createObject(int type, int variant, Object data)
	{
		Object object;
		switch (type)
		{
		case 1400:
			object = new MediaPlayerChannel(this, variant, (MediaPlayerHandle)data);
			break;
		case 1401:
			if (variant == 1)
			{
				// Variant 1 expects the stream limit as an Integer. Other variants of 1401 fall
				// through to the default and are left to the base engine.
				int maxStreams = (Integer)data;
				object = new SoundPoolBackend(this, getSession(), maxStreams);
				break;
			}
			// falls through
		default:
			object = null;
			break;
		case 1402:
			object = new MediaPlayerHandle(this, (MediaPlayer)data);
			break;
		}
		return object == null ? super.createObject(type, variant, data) : object;
	}
	
	protected final Context getContext2()
	{
		return this.context2;
	}
	
	@Override
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		Resource resource = getKeyed(player);
		resource.setState(0, null);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}
	
	@Override
	public void onPrepared(MediaPlayer player)
	{
		// Errors after preparing go to the channel's completion listener, as before.
		player.setOnErrorListener(null);
		// The voice is read back through the resource's data, and the player's duration is handed
		// to it before the state becomes 0.
		Resource resource = getKeyed(player);
		Voice voice = (Voice)resource.getData();
		if (voice != null) {
			voice.setVolume(player.getDuration());
		}
		resource.setState(0, voice);
	}
}
