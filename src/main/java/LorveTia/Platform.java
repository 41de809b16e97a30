package LorveTia;

/**
 * What this platform offers: forcePem reads every file store (but the Windows ones) as PEM.
 */
class Platform
{
	/**
	 * Off unless set; a single static flag, not one per store.
	 */
	static boolean forcePem = false;
}
