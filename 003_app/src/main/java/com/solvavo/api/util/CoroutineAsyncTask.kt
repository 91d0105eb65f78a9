/*
 * Runs a task in async-task style on coroutines: execute launches a Main-dispatcher coroutine that
 * calls onPreExecute, switches to the IO dispatcher for doInBackground, then returns to Main to
 * pass the result to onPostExecute. The launched Job is kept so that cancel and isCancelled can
 * act on it, and both only log if execute has not run yet.
 */
package com.solvavo.api.util

import com.solvavo.android.KonyApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
     CoroutineAsyncTask - Async Task Implementation using Kotlin Coroutine
 */
abstract class CoroutineAsyncTask<Params, Progress, Result> {

    protected abstract fun doInBackground(vararg params: Params): Result
    protected open fun onPreExecute(){}
    protected open fun onPostExecute(result: Result?) {}
    protected open fun onCancelled() {}

    /**
     * Each execute call sets this, so a second call replaces it and cancel then reaches only the
     * latest launch.
     */
    private lateinit var job : Job
    private val TAG = "CoroutineAsyncTask"

    /*
        Launch an coroutine with Main context
        1. on pre execute in the coroutine Main context
        2. do in background in IO dispatcher
        3. on post execute in the Main context
     */
    fun execute(vararg params:Params){
        job = CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO){
                doInBackground(*params)
            }
            onPostExecute(result)
        }

    }
    fun cancel(){
        try{
            if(this::job.isInitialized) {
                job.cancel()
                // onCancelled is called here on the caller's thread, not from inside the
                // coroutine.
                onCancelled()
            }
            else
                KonyApplication.getKonyLoggerInstance().log(2,TAG,"lateinit property job has not been initialized");
        }
        catch(e : CancellationException) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG,e.message)
        }
        catch(e : IllegalStateException) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG,e.message)
        }
    }

    fun isCancelled():Boolean {
        return if(this::job.isInitialized){
            // This is also true after a normal finish, not only after cancellation.
            job.isCompleted
        }else{
            KonyApplication.getKonyLoggerInstance().log(2,TAG,"lateinit property job has not been initialized")
            true
        }
    }
    }
