/*
 * Repeats StatusCheckerTask until the check reports pollingStatus true, errors, or runs out of
 * retries. Before each repeat it sleeps for a random, growing delay. AbstractLoopingTask asks
 * shouldIterate whether to go again and calls transformInputContextForNextIteration before the
 * next run, and retryIndex is the state the two share.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.security.SecureRandom;

public class PollingTask extends AbstractLoopingTask {
    /**
     * retryIndex starts at 1, sets the delay range and, after each increment, is passed on as
     * currentIteration.
     */
    private int retryIndex = 1;
    private SecureRandom random = new SecureRandom();

    public  PollingTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(new StatusCheckerTask());
    }

    @Override
    protected void transformInputContextForNextIteration() {
    	//Implementing exponetial back off delay for every iteration
    	exponentialBackoffDelay();
    	
    	retryIndex++;
        // The first repeat gets currentIteration 2, the second gets 3, and so on.
        inputContext.put("currentIteration",retryIndex);
    }


    private void exponentialBackoffDelay() {
		
    	//Implementing exponential back off here to compute the next wait period 
    	long delayInMilliSeconds = ((long) random.nextInt(1 << retryIndex)) * 1000;
    	
    	try {
    		// The sleep blocks the running thread; an interrupt only cuts the wait short, and the
    		// repeat still goes ahead.
    		Thread.sleep(delayInMilliSeconds);
    	}catch (InterruptedException e) {
    		
    	}
    	
	}

	@Override
    protected boolean shouldIterate(TaskState taskState) {
        // Beyond what the base class allows, an errored check stops the loop, and pollingStatus
        // must be present because toString is called on it.
        if((super.shouldIterate(taskState) && taskState != TaskState.Errored)){
            // A pollingStatus of true in any case stops polling; otherwise a repeat happens only
            // while retryIndex is at most 5, so at most five repeats follow the first run.
            if(outputContext.get("pollingStatus").toString().equalsIgnoreCase(String.valueOf(true)))
                return false;
            else if(retryIndex <= 5)
                return true;
        }
        return false;
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        // Errors from the status check are never counted as success.
        return false;
    }

}
