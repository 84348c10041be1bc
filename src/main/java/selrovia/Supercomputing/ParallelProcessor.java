/*
 * Computes a Response for each of the first sl+1 sections, stores it on the section and then calls
 * proceed(). It first builds one Request per section from its to point and an exclusion list of
 * its own id plus its branches' ids. It then runs all requests in the calling thread, or splits
 * them into contiguous chunks run by Processor threads while the caller runs the remainder. Each
 * chunk writes only its own index range of the shared pFields, and the caller polls every thread's
 * finished flag before reading the results. autoStop is initiated at the start and told OK at the
 * end.
 */
package selrovia.Supercomputing;

import selrovia.MOptions;
import selrovia.Section;

import java.util.ArrayList;

import man.AutoStop;

public class ParallelProcessor
{
	/**
	 * Values above 1 turn on worker threads; 1 or less runs everything in the calling thread.
	 */
	public static int N_processors=1;

	public void process(Section[] _sec, int sl, CumulativeSectionFieldFinder finder)
	{
	 autoStop.initiate(ITERATION_LIMIT);
		// Only indices 0..sl are used, so _sec must hold at least sl+1 entries or arraycopy
		// throws.
		Section[] sec =new Section[sl+1];
		System.arraycopy(_sec,0,sec,0,sec.length);
		pFields=new Response[sl+1];
		requests=new Request[pFields.length];
		for(int i=0; i<pFields.length; i++)
		{
			Section s=sec[i];
			int[] ex;
			// A section with id 2 and branch ids 4 and 5 gets the exclusion list {2,4,5}.
			if(s.branches!=null)
			{
		 		int p=0;
		 		ex=new int[s.branches.length+1]; ex[p++]=s.id;
		 		for(int bi=0; bi<s.branches.length; bi++)
		 		{ ex[p++]=s.branches[bi].id; }
			}
			else {ex=new int[]{s.id};}
			requests[i]=new Request(sec[i].to, ex);
		}
		MOptions.d_Supercomputing computing=MOptions.Options.Supercomputing;
	if(N_processors>1)
	{
		// Example: sl=100 with 4 processors gives 25 per chunk, so the threads take [0,25),
		// [25,50), [50,75) and [75,100), and the caller computes index 100.
		int s_pc=sl/N_processors;
		if(s_pc<computing.min_tips_per_processor){ s_pc=computing.min_tips_per_processor; }
		ArrayList processors=new ArrayList();
		int task_from=0, task_to=0, inactive=0;
		// hand out chunks of at least s_pc active requests to worker threads
		for(int i=0; i<=sl; i++)
		{
			task_to++;
			if(requests[i]==null){inactive++;}
			if((task_to-task_from-inactive) >= s_pc)
			{
				Processor p=new Processor(task_from, task_to, finder);
				processors.add(p); p.start();
				task_from=task_to; inactive=0;
			}
		}
		// the remainder is computed in the calling thread
		if(task_from != requests.length)
		{
			process(task_from, requests.length, finder);
		}
		// Checks every 200 ms until all threads report finished; an interrupted sleep just
		// continues the polling.
		boolean done;
		do
		{
			done=true;
			for(int i=0; i<processors.size(); i++)
			{
				Processor p=(Processor)processors.get(i);
				if(! p.finished) {done=false; break;}
			}
			if(!done){ try { Thread.sleep(200); } catch(InterruptedException iex){}  }
		}while(done==false);
	}
	else { process(0, requests.length, finder); }
	// proceed() runs in index order, only after every response has been stored.
	for(int i=0; i<pFields.length; i++)
	{  sec[i].pField = pFields[i];  sec[i].proceed();  }
	autoStop.OK();
	}

	Response[] pFields;
	Request[] requests;

	public final static int ITERATION_LIMIT=2400000;
	private static final AutoStop autoStop=new AutoStop();
	static { autoStop.start(); }

	public final static boolean debug=false;


	/**
	 * Copies requests[from..to_exclusive) into a local batch and writes the responses back to the
	 * same indices of pFields.
	 */
	public void process(int from, int to_exclusive, CumulativeSectionFieldFinder finder)
	{
		int n=to_exclusive-from;
		Request[] r= new Request[n];
		int p=0;
		for(int i=from; i<to_exclusive; i++)
		{
			r[p++]=requests[i];
		}
		IsolatedGradientComputator ico	= new IsolatedGradientComputator(finder,r);
		try{ ico.run(); }catch(Exception ex){System.err.println("Error in ico"); ex.printStackTrace();}
		Response[] responses=ico.response;
		p=0;
		for(int i=from; i<to_exclusive; i++)
		{
			pFields[i]=responses[p++];
		}
	}

  /**
   * Runs one chunk on its own thread, sharing the requests and pFields arrays of the enclosing
   * instance.
   */
  class Processor extends Thread
	{
		public final static boolean debug=false;
		Processor(int _from, int _to_ex, CumulativeSectionFieldFinder _finder)
		{  from=_from; to_ex=_to_ex; finder=_finder;  }
		// Volatile, so the polling thread sees finished, and the pFields written before it.
		volatile boolean started=false, finished=false;
		final int from,to_ex;
		final CumulativeSectionFieldFinder finder;
		public void run()
		{
			started=true;
			process(from, to_ex, finder);
			finished=true;
		}
	}
}
