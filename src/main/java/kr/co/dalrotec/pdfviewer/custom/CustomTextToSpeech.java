/*
 * Reads a text aloud in Korean with the platform TextToSpeech engine, one period-delimited
 * sentence at a time, and drives a seek bar whose units are the text's space-separated words.
 * setSeekBar must be called first; setStart(String) then splits the text and speaks the first
 * block. Each block's onDone moves the bar to the next block's first word and speaks that block,
 * so blocks chain through the progress listener rather than the engine queue. While a block plays,
 * a one-second Timer task moves the bar forward one word at a time, never past that block's end.
 * Pausing or dragging the bar rebuilds the remaining blocks from the bar's word position.
 */
package kr.co.dalrotec.pdfviewer.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TextToSpeech + @
 *
 */
public class CustomTextToSpeech extends TextToSpeech
{
    public String TAG = getClass().getSimpleName();

    /**
     * Recreated for each playback run; every stop path cancels it and sets it to null, which the
     * null checks read as "no timer running".
     */
    private Timer mTimer;
    /**
     * A cancelled TimerTask cannot be scheduled again, so onStart builds a fresh one unless the
     * current one is already ticking; the one made in the constructor is never scheduled.
     */
    private CustomTimerTask mTimerTask;

    /**
     * Index of the next block setStart() will speak; it is also that block's utterance id, which
     * the listener parses back to look the block up.
     */
    private int blockCounter = 0;
    /**
     * Blocks of the full text, kept so the end of playback can restart from the first block after
     * a pause or seek has replaced blockList.
     */
    private List<String> allBlockList = new ArrayList<String>();
    private List<String> blockList = new ArrayList<String>();


    private String allContents;
    private AppCompatSeekBar mSeekBar;
    private String remainContents;
    /**
     * Word count of the whole text and the seek bar maximum; for example, "A b. C d e. F" splits
     * on spaces into 6 words.
     */
    public int blankCount = 0;
    /**
     * Words from the current block's start to the end of the text, so blankCount minus this is the
     * word position where the current block begins.
     */
    public int remainBlankCount = 0;

    private long speechStartTime = 0;
    private boolean isPlaying = false;


    /**
     * public TextToSpeech (Context context, TextToSpeech.OnInitListener listener)
     *
     * @param context
     * @param listener
     */
    public CustomTextToSpeech(final Context context, OnInitListener listener)
    {
        super(context, listener);

        setLanguage(Locale.KOREA);
        mTimerTask = new CustomTimerTask();

        setOnUtteranceProgressListener(new UtteranceProgressListener()
        {
            @Override
            public void onStart(String utteranceId)
            {
                // indexOf returns the first place the block text occurs in the full text; this
                // needs allContents from setStart(String) and the bar from setSeekBar.
                int remainContnetsIndex = allContents.indexOf(blockList.get(Integer.parseInt(utteranceId)));
                remainContents = allContents.substring(remainContnetsIndex);
                remainBlankCount = remainContents.split(" ").length;
				Log.i(TAG, "remainContents : " + remainContents);
                Log.i(TAG, "progress value : " + mSeekBar.getProgress());

                // A task that is already ticking is only pointed at the new block, so the
                // one-second cadence carries on across blocks.
                if(mTimerTask != null && mTimerTask.isRun)
                {
                    mTimerTask.init(blockList.get(Integer.parseInt(utteranceId)));
                }
                else
                {
                    mTimerTask = new CustomTimerTask();
                    mTimerTask.init(blockList.get(Integer.parseInt(utteranceId)));
                    // Period 1000 ms with no initial delay, so the first tick runs at once.
                    mTimer = new Timer();
                    /*
                    * 1초 마다 콜해서 seekbar progress를 한칸씩 올린다.
                    * */
                    mTimer.schedule(mTimerTask, 0, 1000);
                }
            }

            @Override
            public void onDone(String utteranceId)
            {
                // setStart() already advanced blockCounter, so this holds while a block remains
                // after the one that just finished.
                if (blockCounter < blockList.size())
                {
                    long duringTime = System.currentTimeMillis() - speechStartTime;
                    String tmpString = blockList.get(Integer.parseInt(utteranceId)).replace(" ", "");
                    Log.i(TAG, "duringTime : " + duringTime + " String.Length : " + tmpString.length() + " contents : " + tmpString);

                    // Snaps the bar to the next block's first word; for example, 10 words in all
                    // with 6 from the next block on gives progress 4.
                    int remainContnetsIndex = allContents.indexOf(blockList.get(Integer.parseInt(utteranceId) + 1));
                    // A local variable: the field with the same name keeps the value onStart set
                    // until the next block starts.
                    int remainBlankCount = allContents.substring(remainContnetsIndex).split(" ").length;
                    mSeekBar.setProgress(blankCount - remainBlankCount);

                    setStart();
                }
                else
                {
                    // Last block finished: the seek bar is filled, the timer is torn down, the
                    // whole text is set to be spoken again from its first block, and "ttsDidEnd"
                    // is broadcast.
                    mSeekBar.setProgress(mSeekBar.getMax());
                    mTimer.cancel();
                    mTimer = null;
                    mTimerTask.isRun = false;
                    mTimerTask.cancel();
                    mTimerTask = null;
                    blockList = allBlockList;
                    blockCounter = 0;

                    Intent intent = new Intent("ttsDidEnd");
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(String utteranceId)
            {

            }
        });
    }

    public void setSeekBar(AppCompatSeekBar seekBar)
    {
        mSeekBar = seekBar;


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}



            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Dragging rebuilds the rest of the text from the chosen word to the end,
                // re-splits it into blocks from index 0, and resumes speech only if playback was
                // running.
                Log.i(TAG, "seekBar value changed from user, progress : " + seekBar.getProgress());

                remainContents = "";
                for(int i = seekBar.getProgress(); i < seekBar.getMax(); i++)
                {
                    String conts = allContents.split(" ")[i];
                    if(i != mSeekBar.getMax() - 1)
                    {
                        remainContents += conts + " ";
                    }
                    else
                    {
                        remainContents += conts;
                    }
                }
                blockList = Arrays.asList(remainContents.split("\\."));
                blockCounter = 0;

                if(isPlaying)setStart();
            }
        });
    }

    /**
     * 처음부터 음성 시작할 때 사용
     * @param contents
     */
    public void setStart(String contents)
    {
        /**
         * 기존 play, pause 관련 취소
         */
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask.isRun = false;
            mTimerTask = null;
        }
        setStop();

        allContents = contents;
        remainContents = contents;
        // Splitting on "." drops the periods, and String.split discards trailing empty strings, so
        // text ending in "." yields no empty last block.
        allBlockList = Arrays.asList(allContents.split("\\."));

        blockList = Arrays.asList(allContents.split("\\."));
        Log.i(TAG, "setStart, blockList.size : " + blockList.size());
        blockCounter = 0;

        blankCount = contents.split(" ").length;
        mSeekBar.setMax(blankCount);
        mSeekBar.setProgress(0);

        setStart();
    }

    /**
     * pause 상태로 만들기 위해 호출
     */
    public void setPause()
    {
        stop();
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask.isRun = false;
            mTimerTask = null;
        }


        remainContents = "";
        // Resumes at word granularity; for example, progress 4 in "A b. C d e. F" keeps "e. F",
        // which splits into the blocks "e" and " F".
        for(int i = mSeekBar.getProgress(); i < mSeekBar.getMax(); i++)
        {
            String conts = allContents.split(" ")[i];
            if(i != mSeekBar.getMax() - 1)
            {
                remainContents += conts + " ";
            }
            else
            {
                remainContents += conts;
            }
        }
        blockList = Arrays.asList(remainContents.split("\\."));
        Log.i(TAG, " setPause, blockList.size : " + blockList.size() + " remainContents = " +  remainContents);
        blockCounter = 0;
        isPlaying = false;
    }

    /**
     * setStart 존재하므로 없어여 함
     */
    public void setResume()
    {
        // Speaks blockList from blockCounter, which setPause, setStop and the end of the last block
        // reset to 0.
        setStart();
    }

    /**
     * 음성 관련 멈춤
     */
    public void setStop()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask.isRun = false;
            mTimerTask = null;
        }

        stop();

        blockCounter = 0;
    }

    /**
     * Speaks blockList[blockCounter] as one utterance whose id is that index, then advances the
     * counter; onDone's size check keeps it from running past the last block.
     */
    public void setStart()
    {
        setSpeechRate(1);

        // From API 21 the four-argument speak takes the id directly and QUEUE_FLUSH drops anything
        // queued; older versions pass the id in the params map and append with QUEUE_ADD.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Log.i(TAG, blockList.get(blockCounter));

            speak(blockList.get(blockCounter), QUEUE_FLUSH, null, String.valueOf(blockCounter));

            speechStartTime = System.currentTimeMillis();
            blockCounter++;
        }
        else
        {
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,  String.valueOf(blockCounter));

            speak(blockList.get(blockCounter), TextToSpeech.QUEUE_ADD, hashmap);
            blockCounter++;
        }

        isPlaying = true;
    }

    public void setRelease()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask.isRun = false;
            mTimerTask = null;
        }

        // After shutdown this engine instance cannot speak again.
        shutdown();
        isPlaying = false;
    }


    /**
     * Runs on the Timer's thread once a second, raising the bar by one word per tick toward the
     * end of the block being spoken.
     */
    class CustomTimerTask extends TimerTask
    {
        private Context mContext;
        private boolean isRun = false;
        private String currentContent;
        int speakSpeed = 0;
        private int blockCount = 0;
        private int callCount = 0;

        /**
         * 1초씩 올라가면서 seekbar progress bar 보이게 하기 위한 task
         */
        public void init(String content)
        {
            currentContent = content;

            Log.i(TAG, "customTimerTask init, content : " + content + " split.length : " + content.split(" ").length);
            blockCount = currentContent.split(" ").length;
            Log.i(TAG, "CustomTimerTask init called, block count : " + blockCount);
            callCount = 0;
        }

        @Override
        public void run()
        {
            isRun = true;
            callCount++;


            int needProgress = mSeekBar.getProgress() + 1;
            Log.i(TAG, "need progress value : " + needProgress + " maxValue : " + (blankCount - remainBlankCount + blockCount));
            // The limit is the word position just past the current block; for example, blankCount
            // 10, remainBlankCount 6 and blockCount 3 give 7, so ticks stop at 6 and onDone makes
            // the final move.
            if(needProgress < (blankCount - remainBlankCount + blockCount))
            {
                mSeekBar.setProgress(needProgress);
            }
        }

        public boolean isRun()
        {
            return isRun;
        }



    }

}
