/*
 * Snapshot of one download's status, with a progress value computed once in the constructor from
 * the status and the byte count. Statuses 3, 5 and 6 count as finished, and a progress of -1 is
 * rejected by isValidProgress.
 */
package com.bellenor.cd.app.download;

public class DownloadCgClasses$DownloadCgProgress
{
    public final DownloadCgClasses$DownloadCgInfo info;
    public final int status;
    public final int bytesDownloaded;
    public final int progress;
    public final boolean isAutoUpdate;

    DownloadCgClasses$DownloadCgProgress(DownloadCgClasses$DownloadCgInfo info, int status, int bytesDownloaded, boolean isAutoUpdate)
    {
    	this.info = info;
    	this.status = status;
    	this.bytesDownloaded = bytesDownloaded;
    	
    	// progress is in hundredths of a percent; -1 and -2 are special values
    	switch(status)
    	{
	    	case 0:
	    		// Status 0 maps to -1 for automatic updates and to -2 otherwise.
	    		progress = !isAutoUpdate ? -2 : -1;
	    		break;
	    	case 1:
	    		if (bytesDownloaded <= 0)
	    		{
	    			progress = 0;
	    		}
	    		else
	    		{
	    			// For example, 2,500,000 of 10,000,000 bytes gives 2,500,000*10000/10,000,000
	    			// = 2500, which is 25.00 %. The long multiply keeps the intermediate value
	    			// from overflowing int.
	    			progress = (int) (Math.max(0, bytesDownloaded)*10000L/info.fileSize);
	    		}
	    		break;
	    	case 3:
	    		progress = -1;
	    		break;
	    	case 4:
	    		progress = -2;
	    		break;
    		default:
    			// Every other status, including 2, 5 and 6, reports the full 10000.
    			progress = 10000;
    	}
    	this.isAutoUpdate = isAutoUpdate;
    }

    public boolean isFinished()
    {
        return status == 3 || status == 5 || status == 6;
    }
    
    public boolean isValidProgress()
    {
        return progress != -1;
    }
}
