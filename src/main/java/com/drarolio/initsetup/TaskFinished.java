package com.drarolio.initsetup;

/**
 * Receives the reply text of a PostSaveSample post.
 */
public interface TaskFinished {
	public void onTaskEnded(String result);
}
