/*
 * Default TextClickInterface singleton, used when AnswerClickItem gets no handler. A name tap
 * opens the profile screen with the item's nameid as "userId", and a topic tap opens the topic
 * screen with its topic as "topic".
 */
package com.neusoft.snap.utils.textclick;

import android.content.Intent;

import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.feed.TopicActivity;

public class SampleAnswer implements TextClickInterface {
	private static SampleAnswer instance = null;
	public static synchronized SampleAnswer getInstance(){
		if(instance == null){
			instance = new SampleAnswer();
		}
		return instance;
	}
	private SampleAnswer (){
		
	}
	
	@Override
	public void nameClick(final StringItem si){
		Intent intent = new Intent();
		intent.putExtra("userId", si.getNameid());
		// Both starts use the application context, which is not an activity, so
		// FLAG_ACTIVITY_NEW_TASK is required.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(SnapApplication.context, PersonalNewHomePageActivity.class);
		SnapApplication.context.startActivity(intent);
	}
	
	@Override
	public void topicClick(final StringItem si) {
		Intent intent = new Intent();
		intent.putExtra("topic", si.getTopic());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(SnapApplication.context, TopicActivity.class);
		SnapApplication.context.startActivity(intent);
	}
	
	
}
