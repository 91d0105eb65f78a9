/*
 * Runs work in three steps: setup on the main thread, the work itself in the background, then the
 * result back on the main thread. execute launches a coroutine on the Main dispatcher that calls
 * onPreExecute, runs doInBackground on the IO dispatcher, and returns to Main for onPostExecute.
 * cancel and isFinished need execute to have assigned job first; before that they only log.
 */
package com.solvavo.api.util

import com.solvavo.android.KonyApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineAsyncTask<Params, Progress, Result> {

    private val logTag = "CoroutineAsyncTask"

    private lateinit var job: Job

    protected open fun onPreExecute() {}

    protected abstract fun doInBackground(vararg params: Params): Result

    protected open fun onPostExecute(result: Result?) {}

    protected open fun onCancelled() {}

    fun execute(vararg  params: Params) {
        // Each call replaces job, so cancel and isFinished only see the latest launch.
        job = CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO) {
                doInBackground(*params)
            }
            onPostExecute(result)
        }
    }

    fun cancel() {
        try {
            if(::job.isInitialized) {
                job.cancel()
                // onCancelled runs on the caller's thread right after cancellation is requested,
                // not when the coroutine has actually stopped.
                onCancelled()
            }else{
                KonyApplication.getKonyLoggerInstance().log( 2, logTag, "lateinit property job has not been initialized")
            }
        }catch (e: CancellationException){
            KonyApplication.getKonyLoggerInstance().log( 2, logTag, e.message)
        }catch (e: IllegalStateException){
            KonyApplication.getKonyLoggerInstance().log( 2, logTag, e.message)
        }
    }

    fun isFinished(): Boolean {
        return  if(::job.isInitialized) {
            job.isCompleted
        } else {
            KonyApplication.getKonyLoggerInstance().log( 2, logTag, "lateinit property job has not been initialized")
            // A task that was never executed is reported as finished.
            true
        }
    }
}
