/*
 * Daemon watchdog thread. initiate arms a deadline that many milliseconds ahead, and OK marks the
 * step finished. If the deadline passes while ok is still false, run prints the limit and ends the
 * whole process.
 */
package man;

/** Stops simulation when 
 * step time > step time limit for current set
	of simulation parameters.
 */
public class AutoStop extends Thread {
	long stopAt; long interval;
	boolean ok=false;
	boolean r = false;

	public void OK(){ok=true;
	try{interrupt();} catch (Exception e){};
	r = false;
	}
	
	public void initiate(long _maxInterval){
		stopAt = _maxInterval + System.currentTimeMillis();
		interval =_maxInterval;
		r = true;
		ok = false;
		try{interrupt();} catch (Exception e){};
	} 
	public AutoStop(){
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
	
	}
	public void run(){
		while (true) {
			if (r){
			
				// Polls in 30 s sleeps, so the exit can come up to 30 s after the deadline; the
				// interrupt() in initiate and OK cuts a sleep short.
				while (ok ||	System.currentTimeMillis()<stopAt)
				{	
					try{
						sleep(30000);
					}catch(InterruptedException ie){
					}	
				}
				
				// Exit status 555 marks a step that ran past its limit.
				if (!ok) {System.out.println("Step time limit exceeded, terminating after "+interval+" ms");
					System.exit(555);
				}
				else r = false;
			}
			else {
				try{sleep(30000);}catch(InterruptedException ie){}	
			}
		}
	}
		
	
	}
