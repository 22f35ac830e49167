package com.raltetor.svassist.ide;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.application.IDEApplication;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the IDE as its own application does, then runs the IDE tests inside the started
 * workbench, on its UI thread, prints 'N passed, N failed' and closes the workbench.
 */
public class IdeTestApplication implements IApplication {

    /** Counted down when the workbench's start-up job, which runs the plug-in's start-up class, has ended. */
    private final CountDownLatch startedUp = new CountDownLatch(1);

    @Override
    public Object start(IApplicationContext context) throws Exception {
        Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getJob().belongsTo(Workbench.EARLY_STARTUP_FAMILY)) {
                    startedUp.countDown();
                }
            }
        });
        Thread runner = new Thread(this::runWhenStarted, "IDE tests");
        runner.setDaemon(true);
        runner.start();
        return new IDEApplication().start(context);
    }

    private void runWhenStarted() {
        try {
            while (!PlatformUI.isWorkbenchRunning() || !windowOpen()) {
                Thread.sleep(200);
            }
            // the start-up class joins the listeners on the display's thread, before what is queued next
            startedUp.await(60, TimeUnit.SECONDS);
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(() -> {
                // the Outline tests open the Outline view themselves: OutlineBrowser's toolbar
                // command id is a hidden string, so its page fails in every other test
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                page.hideView(page.findView(IPageLayout.ID_OUTLINE));
                Result result = new JUnitCore().run(testClasses());
                for (Failure failure : result.getFailures()) {
                    System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
                }
                int failed = result.getFailureCount();
                System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
                PlatformUI.getWorkbench().close();
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The classes named by -Dsvassist.tests (AllIdeTests where it is not set). */
    private static Class<?>[] testClasses() {
        String[] names = System.getProperty("svassist.tests", "AllIdeTests").split(",");
        Class<?>[] classes = new Class<?>[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                classes[i] = Class.forName(IdeTestApplication.class.getPackageName() + "." + names[i].trim());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return classes;
    }

    private static boolean windowOpen() {
        boolean[] open = new boolean[1];
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(() -> open[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
        return open[0];
    }

    @Override
    public void stop() {
        // the workbench closes itself when the tests are done
    }
}
