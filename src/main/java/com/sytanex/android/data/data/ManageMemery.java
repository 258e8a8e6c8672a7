/*
 * Loops on the thread that ManageData's constructor starts. Every 300 s (1000 × 300 ms) it clears
 * the shared image loader's memory once getMemroySize exceeds 30, then asks the VM to collect
 * garbage and run finalizers.
 */
package com.sytanex.android.data.data;

public class ManageMemery implements Runnable
{

	@Override
	public void run()
	{
		while (true)
		{
            try
            {
	            //释放图片缓存
                if(ManageData.mAsynImageLoader.getMemroySize() > 30) {
                    ManageData.mAsynImageLoader.clearMemroy();
                }
	            
	            System.gc();
	            System.runFinalization();
	            
	            Thread.sleep(1000 * 300);
            }
            catch (InterruptedException e)
            {
	            // An interrupt is only logged and the loop carries on with the next pass.
	            e.printStackTrace();
            }
		}
	}
}
