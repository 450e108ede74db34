/*
 * Each instance is a fixed description of a port, its ConnectionHandler and a worker count,
 * checked in the constructor and without setters. The static side manages executors. Several
 * shared pools are created lazily under the class lock and then reused. Other methods build new
 * named pools. invokeAllCollect wraps a Transformer around each element as a TaskCallable, runs
 * them all on a pool and gathers the results.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class WorkerPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Twice the processor count, so 8 threads on a 4-core machine. The fixed, low-priority, daemon
     * and named pools all use this size.
     */
    private static final int POOL_SIZE = CPU_COUNT * 2;

    private static ExecutorService cpuPool;

    /**
     * synchronized so that concurrent first callers share one pool instead of each creating their
     * own.
     */
    private static synchronized ExecutorService getCpuPool() {
        if(cpuPool == null) cpuPool = Executors.newFixedThreadPool(CPU_COUNT);
        return cpuPool;
    }

    private static ExecutorService cachedPool;

    static synchronized ExecutorService getCachedPool() {
        if(cachedPool == null) cachedPool = Executors.newCachedThreadPool();
        return cachedPool;
    }

    private static ExecutorService fixedPool;

    private static synchronized ExecutorService getFixedPool() {
        if(fixedPool == null) fixedPool = Executors.newFixedThreadPool(POOL_SIZE);
        return fixedPool;
    }

    private static ExecutorService lowPriorityPool;

    private static synchronized ExecutorService getLowPriorityPool() {
        // lowPriorityFactory is declared further down but is set during class initialisation,
        // before any call can reach this method.
        if(lowPriorityPool == null) lowPriorityPool = Executors.newFixedThreadPool(POOL_SIZE, lowPriorityFactory);
        return lowPriorityPool;
    }


    private static ExecutorService daemonPool;

    private static synchronized ExecutorService getDaemonPool() {
        if(daemonPool == null) daemonPool = Executors.newFixedThreadPool(POOL_SIZE, daemonFactory);
        return daemonPool;
    }
    
    private static ExecutorService newNamedPool(String baseName) {
        // Unlike newFixedNamedPool, these threads are daemons and do not keep the JVM alive. Each
        // call builds a new pool, which the caller must shut down.
        return Executors.newFixedThreadPool(POOL_SIZE, new PoolThreadFactory(baseName, Thread.NORM_PRIORITY, true));
    }
    
    static ExecutorService newFixedNamedPool(String baseName, int threadCount) {
        return Executors.newFixedThreadPool(threadCount, new PoolThreadFactory(baseName));
    }

    
    private static List wrapTasks(Transformer task, Collection instances) {
        List tasks = new ArrayList(instances.size());
        
        for(Iterator it = instances.iterator(); it.hasNext();) {
            Object instance = it.next();
            tasks.add(new TaskCallable(task, instance));
        }
        
        return tasks;
    }
    
    /**
     * invokeAll blocks until every task is finished and returns the futures in input order, so
     * results keep that order. A task that threw is printed and left out, which shifts the
     * positions of later results. An interrupt ends collection and returns what was gathered so
     * far.
     */
    private static List invokeAllCollect(ExecutorService pool, Transformer task, Collection instances) {
        List tasks = wrapTasks(task, instances);
        List results = new ArrayList(instances.size());
        
        try {
            for(Iterator future = pool.invokeAll(tasks).iterator(); future.hasNext();) {
                try {
                    Object o = ((Future) future.next()).get();
                    results.add(o);
                } catch(ExecutionException e) {
                    e.printStackTrace();
                }
            }
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        return results;
    }


    private static LowPriorityThreadFactory lowPriorityFactory = new LowPriorityThreadFactory();

    private static DaemonThreadFactory daemonFactory = new DaemonThreadFactory();

    private static ThreadFactory wrapThreadFactory(String baseName, ThreadFactory delegate) {
        return new NamedThreadFactory(delegate, baseName);
    }


    private static ThreadFactory namedThreadFactory(String baseName) {
        return new NamedThreadFactory(Executors.defaultThreadFactory(), baseName);
    }

    private int port;
    private int workers;
    private ConnectionHandler handler;


    public WorkerPool() {
    }

    public WorkerPool(int port, ConnectionHandler handler, int workers) {
        // workers must be at least 1 and port must not be negative; port 0 is accepted and handler
        // is not checked.
        if(workers <= 0) throw new IllegalArgumentException("Count of workers should be at least 1!");
        if(port < 0) throw new IllegalArgumentException("Port can't be negative!");
        this.port = port;
        this.workers = workers;
        this.handler = handler;
    }

    public int getPort() {
        return port;
    }

    public ConnectionHandler getHandler() {
        return handler;
    }

    public int getWorkers() {
        return workers;
    }
    
    
    /**
     * Threads from this factory are both daemons and minimum priority. LowPriorityThreadFactory
     * below sets only the priority, so its threads inherit daemon status from the creating thread.
     */
    static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public final Thread newThread(Runnable task) {
            Thread thread = new Thread(task);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    }
    

    static final class LowPriorityThreadFactory implements ThreadFactory {
        @Override
        public final Thread newThread(Runnable task) {
            Thread thread = new Thread(task);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }



}
