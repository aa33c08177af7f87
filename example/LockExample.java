// The host's part in short: the engine that loads the lock module can't be had, so this example
// creates the manager and calls it from two sessions' threads as the engine does.
import com.e1c.g5rt.appengine.core.lock.espi.ILockManager;
import com.e1c.g5rt.appengine.core.lock.espi.LockMode;
import com.e1c.g5rt.appengine.core.lock.espi.LockSpec;
import com.e1c.g5rt.appengine.core.lock.espi.RangeSpec;
import com.e1c.g5rt.lock.inprocess.InProcessLockManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LockExample {

	public static void main(String[] args) throws InterruptedException {
		ILockManager manager = InProcessLockManager.create();
		UUID firstGroup = UUID.randomUUID();
		UUID secondGroup = UUID.randomUUID();

		manager.acquireLocks("first", firstGroup, LockMode.EXCLUSIVE, List.of(documents(1, 10)), 0);
		System.out.println("first owner locked Documents, Number 1..10");

		Thread second = new Thread(() -> {
			manager.acquireLocks("second", secondGroup, LockMode.EXCLUSIVE, List.of(documents(5, 20)), 10);
			System.out.println("second owner was granted Documents, Number 5..20");
		});
		second.start();
		while (second.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		System.out.println("second owner waits for Documents, Number 5..20; first owner releases its group");
		manager.releaseLocks(Set.of(firstGroup));
		second.join();
		manager.releaseLocks(Set.of(secondGroup));
	}

	private static LockSpec documents(int begin, int end) {
		return new LockSpec("Documents", Map.of("Number", new RangeSpec(begin, end)));
	}

}
