/*
 * Plays short sounds through an Android SoundPool as a slot behavior. findSlot normalises a path,
 * loads it into the pool once and caches a SoundEntry. start posts playback to the UI thread and
 * reports the stream id through the listener, while update and stop act on stream ids directly.
 * Pause, reset and resume map onto the pool's auto-pause and auto-resume. Asset paths that failed
 * to load go into a static list shared by all instances and are skipped afterwards.
 */
package audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import app.assets.AssetUtils;
import app.resource.ResourceBank;
import app.serial.LittleEndianInput;
import app.slot.AudioUtil;
import app.slot.SlotBehavior;
import app.slot.SlotListener;
import app.slot.SoundEngine;
import app.slot.WaveHeader;
import app.uri.UriUtil;
import log.Log;
import host.ActivityHost;
import strutil.TextUtils;

public class SoundPoolBackend
		extends SlotBehavior
{
	private static final ObjectBlockList ignoredAssets = new ObjectBlockList(16, 32);
	private final Activity activity;
	private int maxStreamId;
	private int minStreamId;
	private SoundPool soundPool;
	/**
	 * Loaded entries are kept in a list searched linearly by id or path. The factory makes the
	 * backing array a SoundEntry array, so getData can be cast.
	 */
	private ObjectBlockList soundCache = new ObjectBlockList(32, 64, new ArrayFactory()
	{
		@Override
		public Object[] newArray(int size)
		{
			return new SoundEntry[size];
		}
	});
	/**
	 * Pan gains filled and read under this array's own lock, both by start's UI-thread task and by
	 * update.
	 */
	private final float[] volumeBuffer;
	
	public SoundPoolBackend(MediaPlayerBackend backend, ResourceBank resourceBank, int maxStreams)
	{
		super(backend, 1, resourceBank, maxStreams);
		// The backend's context must be an ActivityHost, or construction fails with a
		// ClassCastException.
		this.activity = ((ActivityHost) backend.getContext()).getActivity();
		this.soundPool = new SoundPool(maxStreams, 3, 0);
		this.volumeBuffer = new float[2];
	}
	
	private void pauseAll()
	{
		this.soundPool.autoPause();
	}
	
	private final int playSound(int soundId, float volume, float pan, int priority, boolean loop, SlotListener listener)
	{
		// A loop count of -1 repeats without end and 0 plays once. The listener only hears of a
		// non-zero stream id, because the pool returns 0 when play fails.
		int i=soundPool.play(soundId, volumeBuffer[0] * volume, volumeBuffer[1] * volume, priority, loop?-1:0, 1.0F);
		if (listener!=null && i !=0)
			listener.onSlotBound(this,i,soundId,volume,pan,priority,loop);
		return i;
	}
	
	private SoundEntry findById(int soundId)
	{
		int i = 0;
		SoundEntry[] entries = (SoundEntry[]) this.soundCache.getData();
		int count = this.soundCache.size();
		SoundEntry entry;
		while (i < count)
		{
			entry = entries[i];
			if (entry.soundId == soundId) {
				return entry;
			}
			i += 1;
		}
		return null;
	}
	
	private SoundEntry findByName(String path)
	{
		int i = 0;
		SoundEntry[] entries = (SoundEntry[]) this.soundCache.getData();
		int count = this.soundCache.size();
		SoundEntry entry;
		while (i < count)
		{
			entry = entries[i];
			if (path.equals(entry.assetPath)) {
				return entry;
			}
			i += 1;
		}
		return null;
	}
	
	/**
	 * Returns null after logging when the asset is missing. Any other read error propagates to
	 * findSlot's catch.
	 */
	private WaveHeader loadSoundData(String path, Context context)
			throws IOException
	{
		WaveHeader header = null;
		InputStream stream = null;
		try
		{
			stream = context.getAssets().open(AssetUtils.resolveAssetPath(path));
			if (stream != null)
			{
				LittleEndianInput input = new LittleEndianInput(stream);
				header = new WaveHeader(input);
				input.close();
			}
		}
		catch (FileNotFoundException e)
		{
			Log.failIo("AudioBankNative", "loadWAVHeader", e.getMessage());
		}
		finally
		{
			if (stream != null) {
				stream.close();
			}
		}
		return header;
	}
	
	@Override
	public void onValueChanged(float volume)
	{
		super.onValueChanged(volume);
		int i = this.minStreamId;
		// Stream ids are walked from minStreamId to maxStreamId inclusive, and a minStreamId of 0
		// skips the loop.
		if (i != 0)
		{
			while (i <= this.maxStreamId) {
				this.soundPool.setVolume(i, volume, volume);
				i++;
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.soundPool.release();
	}
	
	@Override
	public final int computeCost(int soundId)
	{
		SoundEntry entry = findById(soundId);
		if (entry == null) {
			return Integer.MIN_VALUE;
		}
		return entry.streamId;
	}
	
	@Override
	public int findSlot(String path)
	{
		int i = -1;
		String scheme = null;
		try
		{
			scheme = UriUtil.getScheme(path);
			String extension = UriUtil.getExtension(path);
			// A path lacking a scheme or extension is rebuilt with buildUri. A missing extension
			// comes from the stage, and a missing scheme makes the path count as an asset for the
			// failure handling below.
			if (scheme == null || extension == null)
			{
				if (scheme == null) {
					scheme = "assets";
				}
				path = UriUtil.buildUri(null, path, extension == null ? getStage().getExtension(10) : extension);
			}
			if (!TextUtils.containsInList(ignoredAssets, path))
			{
				SoundEntry entry = findByName(path);
				if (entry == null)
				{
					Context context = ((MediaPlayerBackend) getStage()).getContext2();
					AssetFileDescriptor descriptor = AssetUtils.openAssetFd(context, path);
					// The sample is loaded with priority 1. The returned sound id is what callers
					// later pass to start and computeCost.
					i = this.soundPool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength(), 1);
					descriptor.close();
					dequeue();
					setIndex(getIndex() + 1);
					entry = new SoundEntry(i, path);
					entry.sampleData = loadSoundData(path, context);
					entry.streamId = entry.sampleData.getDurationMs();
					this.soundCache.add(entry);
				}
				else
				{
					i = entry.soundId;
				}
			}
		}
		catch (IOException e)
		{
			// Only asset paths are remembered as failed, so later calls for them return -1 without
			// opening them again. Paths with other schemes are retried each time.
			if ("assets".equals(scheme)) {
				ignoredAssets.add(path);
			}
		}
		return i;
	}
	
	@Override
	public void pause()
	{
		super.pause();
		pauseAll();
	}
	
	@Override
	public void resume()
	{
		super.resume();
		this.soundPool.autoResume();
	}
	
	@Override
	public final int start(final int soundId, float volume, final float pan, final int priority, final boolean loop, final SlotListener listener)
	{
		final float scaledVolume = volume * getWeight();
		// When the scaled volume is zero, negative or NaN, nothing plays and 0 is returned, unless
		// flag 16 is set. For example, volume 0.8 with weight 0 gives 0.
		if (!(scaledVolume > 0.0F) && (!containsAny(16))) {
			return 0;
		}
		// SoundPool playback is started on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (volumeBuffer)
				{
					AudioUtil.panToGains(pan,volumeBuffer);
					playSound(soundId,scaledVolume,pan,priority,loop,listener);
				}
			}
		});
		// -1 is returned at once, because the real stream id exists only after the UI-thread task
		// runs and passes it to listener.onSlotBound.
		return -1;
	}
	
	@Override
	public int stop(int streamId, SlotListener listener)
	{
		this.soundPool.stop(streamId);
		if (listener != null) {
			listener.onSlotStopped(this, streamId);
		}
		return 0;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		this.soundPool.autoPause();
	}
	
	@Override
	public final int update(int streamId, float volume, float pan, int priority, SlotListener listener)
	{
		float weight = getWeight();
		// The listener is told the weight-scaled volume, not the raw one, and the same stream id
		// is returned.
		float scaled = volume * weight;
		synchronized (volumeBuffer)
		{
			AudioUtil.panToGains(pan,volumeBuffer);
			soundPool.setVolume(streamId, volumeBuffer[0] * scaled, volumeBuffer[1] * scaled);
		}
		soundPool.setPriority(streamId, priority);
		if (listener != null) {
			listener.onSlotUpdated(this, streamId, scaled, pan, priority);
		}
		return streamId;
	}
}
