/*
 * Slot behaviour that plays streams through a fixed number of StreamSlot entries. findSlot loads a
 * voice by name and returns its index in activeList. start places that stream into a slot and
 * returns a fresh order id from nextOrder; the id is stored in the slot's priority field, and
 * update and stop use it to find the slot again. Pause, resume, enqueue and value changes are
 * passed on to the streams held in slots or in the list.
 */
package app.slot;

import ads.util.ObjectBlockList;
import app.resource.ResourceBank;

public class SlotPool extends SlotBehavior
{

    public SlotPool(SoundEngine soundengine, ResourceBank resourcebank, int i)
    {
        super(soundengine, 0, resourcebank, i);
        // Order ids start at 1, so 0 can mean that start did nothing.
        nextOrder = 1;
        owner4 = resourcebank;
        slots = new StreamSlot[i];
        for(int j = 0; j < i; j++)
            slots[j] = new StreamSlot();

        activeList = new ObjectBlockList(i, i);
    }

    private StreamSlot findSlotById(int i)
    {
        for(int j = 0; j < slots.length; j++)
        {
            StreamSlot streamslot = slots[j];
            // The priority field holds the order id that start gave out.
            if(streamslot.priority == i)
                return streamslot;
        }

        return null;
    }

    private StreamSlot findSlotByEntity(Stream stream)
    {
        for(int i = 0; i < slots.length; i++)
        {
            StreamSlot streamslot = slots[i];
            if(streamslot.stream == stream)
                return streamslot;
        }

        return null;
    }

    @Override
    public void pause()
    {
        super.pause();
        for(int i = 0; i < slots.length; i++)
        {
            Stream stream = slots[i].stream;
            // Only streams in state 2 are paused.
            if(stream != null && stream.getState() == 2)
                stream.pausePlayback();
        }

    }

    @Override
    public final int computeCost(int i)
    {
        Stream stream = (Stream)activeList.get(i);
        // i indexes activeList; an empty entry gives 0x80000000, which is below any other int.
        if(stream == null)
            return 0x80000000;
        else
            return stream.getVoice().getVolume();
    }

    @Override
    public void resume()
    {
        super.resume();
        for(int i = 0; i < slots.length; i++)
        {
            Stream stream = slots[i].stream;
            // Only streams in state 3 are resumed.
            if(stream != null && stream.getState() == 3)
                stream.resumePlayback();
        }

    }

    @Override
    public void enqueue()
    {
        super.enqueue();
        int i = activeList.size();
        for(int j = 0; j < i; j++)
        {
            Stream stream = (Stream)activeList.get(j);
            // Only streams in state 0 are asked to start.
            if(stream != null && stream.getState() == 0)
                stream.requestStart();
        }

    }

    @Override
    public int findSlot(String s)
    {
        int i = -1;
        // Returns the existing index when the voice is already in the list; otherwise appends a
        // new stream on this channel. The result is -1 when the voice or the stream cannot be
        // created.
        Voice voice = (Voice)owner4.loadData(s, 10, 1);
        if(voice != null)
        {
            int j = Stream.indexOfVoice(activeList, voice);
            if(j != -1)
            {
                i = j;
            } else
            {
                Stream stream = getStage().createStream(voice);
                if(stream != null)
                {
                    stream.setChannel(getChannel());
                    i = activeList.size();
                    activeList.add(stream);
                    dequeue();
                    // setIndex records the list size, which is one more than the index just
                    // returned.
                    setIndex(activeList.size());
                }
            }
        }
        return i;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        int i = activeList.size();
        for(int j = 0; j < i; j++)
        {
            Stream stream = (Stream)activeList.get(j);
            if(stream != null)
            {
                Voice voice = stream.getVoice();
                stream.destroy();
                // With flag 32 set, the bank releases everything at the voice's index; otherwise
                // only this voice is released.
                if(containsAny(32))
                {
                    int k = owner4.indexOfObject(voice);
                    if(k != -1)
                        owner4.releaseAll(k);
                } else
                {
                    owner4.releaseObject(voice, true);
                }
            }
        }

    }

    @Override
    public void onValueChanged(float f)
    {
        super.onValueChanged(f);
        for(int i = 0; i < slots.length; i++)
        {
            Stream stream = slots[i].stream;
            // Gain is reapplied to every stream held in a slot.
            if(stream != null)
                stream.applyGain();
        }

    }

    @Override
    public final int start(int i, float f, float f1, int j, boolean flag, SlotListener slotlistener)
    {
        boolean restart = false;
        // Nothing starts for index -1, or on a channel with zero pan weight unless flag 16 is set;
        // both cases return 0.
        if(i == -1 || getWeight() == 0.0F && !containsAny(16))
            return 0;
        Stream stream = (Stream)activeList.get(i);
        // A stream that is already in a slot keeps that slot.
        StreamSlot streamslot = findSlotByEntity(stream);
        if(streamslot == null)
        {
            // Prefer an empty or idle slot, otherwise take one whose sequence does not exceed j
            for(int k = 0; k < slots.length; k++)
            {
                StreamSlot candidate = slots[k];
                if(candidate.stream == null || !candidate.isPlaying())
                {
                    streamslot = candidate;
                    break;
                }
            }

            if(streamslot == null)
            {
                // Example: with sequences 3, 1, 1 holding ids 5, 7, 4 and j = 2, the third slot is
                // taken, chosen first by lowest sequence and then by lower id.
                for(int l = 0; l < slots.length; l++)
                {
                    StreamSlot candidate = slots[l];
                    if(candidate.sequence <= j)
                    {
                        if(streamslot == null)
                        {
                            streamslot = candidate;
                            continue;
                        }
                        if(candidate.sequence < streamslot.sequence || candidate.sequence == streamslot.sequence && candidate.priority < streamslot.priority)
                        {
                            streamslot = candidate;
                        }
                    }
                }

            }
        }
        // When every slot is busy with a sequence above j, nothing starts.
        if(streamslot == null)
            return 0;
        Stream current = streamslot.stream;
        int order;
        if(current != null)
        {
            if(current == stream)
            {
                // When a looped stream is requested again, a louder left gain gets a new id and
                // new gains without replaying; otherwise order stays 0 and nothing changes.
                if(flag && stream.looped)
                {
                    if(f > stream.leftGain)
                    {
                        order = nextOrder++;
                    } else
                    {
                        restart = true;
                        order = 0;
                    }
                } else
                {
                    order = nextOrder++;
                    restart = true;
                }
            } else
            {
                // A different stream in state 2 is released before its slot is taken over.
                if(current.getState() == 2)
                    current.release();
                order = nextOrder++;
                restart = true;
            }
        } else
        {
            order = nextOrder++;
            restart = true;
        }
        // An order of zero means the request was absorbed. Otherwise gains are set, playback
        // restarts if needed, and the slot records the stream, sequence and id.
        if(order != 0)
        {
            stream.setGains(f, f1);
            if(restart)
                stream.playLooped(flag);
            streamslot.stream = stream;
            streamslot.sequence = j;
            streamslot.priority = order;
            if(slotlistener != null)
                slotlistener.onSlotBound(this, order, i, f, f1, j, flag);
        }
        return order;
    }

    @Override
    public int stop(int i, SlotListener slotlistener)
    {
        StreamSlot streamslot = findSlotById(i);
        if(streamslot != null)
            streamslot.clear();
        // The listener hears of the stop even when no slot holds the id.
        if(slotlistener != null)
            slotlistener.onSlotStopped(this, i);
        return 0;
    }

    @Override
    public void reset()
    {
        super.reset();
        for(int i = 0; i < slots.length; i++)
            slots[i].clear();

    }

    @Override
    public final int update(int i, float f, float f1, int j, SlotListener slotlistener)
    {
        StreamSlot streamslot = findSlotById(i);
        // For an unknown id the listener is told the slot stopped, and 0 is returned.
        if(streamslot == null)
        {
            if(slotlistener != null)
                slotlistener.onSlotStopped(this, i);
            i = 0;
        } else
        {
            streamslot.stream.setGains(f, f1);
            streamslot.sequence = j;
            if(slotlistener != null)
                slotlistener.onSlotUpdated(this, i, f, f1, j);
        }
        return i;
    }

    private StreamSlot slots[];
    private ResourceBank owner4;
    private int nextOrder;
    private ObjectBlockList activeList;
}
