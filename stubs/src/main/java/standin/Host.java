// Stand-in for the host runtime that loads the component and for its tuner; neither is to be had here.
package standin;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.kabira.platform.component.Notifier;
import com.tibco.ep.dtm.administration.tunable.Category;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Starts the component against the engine stand-in, then runs tuner commands read from standard
 * input: {@code display CATEGORY [NAME]}, {@code set CATEGORY NAME VALUE} and {@code stop}.
 */
public class Host {
    /**
     * What the commands look like.
     */
    private static final String USAGE = "usage: display CATEGORY [NAME] | set CATEGORY NAME VALUE | stop";

    /**
     * @param args the application file, the engine's name and the notifier's class name
     * @throws Exception if the component can't be started
     */
    public static void main(String[] args) throws Exception {
        EngineManagement.register(Paths.get(args[0]));
        String engine = args[1];
        System.setProperty("com.kabira.platform.engine.name", engine);
        Constructor<?> constructor = Class.forName(args[2]).getDeclaredConstructor();
        constructor.setAccessible(true);
        Notifier notifier = (Notifier) constructor.newInstance();
        notifier.preConfigurationInitialize();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("stop")) {
                notifier.postConfigurationTerminate();
                System.out.println("stopped");
                continue;
            }
            Category category = words.length > 1 ? category(words[1]) : null;
            String e = category != null && category.getPerEngine() ? engine : null;
            if (category == null) {
                System.out.println(words.length > 1 ? "no category " + words[1] : USAGE);
            } else if (words[0].equals("display") && words.length == 2) {
                String[] names = e != null ? category.getTunableNames(e) : category.getTunableNames();
                for (String name : names == null ? new String[0] : names) {
                    display(category, name, e);
                }
            } else if (words[0].equals("display") && words.length == 3) {
                display(category, words[2], e);
            } else if (words[0].equals("set") && words.length == 4) {
                String error = e != null ? category.setTunable(words[2], e, words[3])
                        : category.setTunable(words[2], words[3]);
                System.out.println(error == null ? words[2] + " set to " + words[3] : error);
            } else {
                System.out.println(USAGE);
            }
        }
    }

    /**
     * Finds a category by its ByName key, as the tuner does.
     *
     * @param name the category's name
     * @return the category, or null
     */
    private static Category category(String name) {
        KeyQuery<Category> query = new KeyManager<Category>().createKeyQuery(Category.class, "ByName");
        KeyFieldValueList keys = new KeyFieldValueList();
        keys.add("name", name);
        query.defineQuery(keys);
        return query.getSingleResult(LockMode.NOLOCK);
    }

    /**
     * Prints a tunable's value and initial value.
     *
     * @param category the category
     * @param name     the tunable's name
     * @param engine   the engine, or null for a category that isn't per engine
     */
    private static void display(Category category, String name, String engine) {
        String value = engine != null ? category.getTunable(name, engine) : category.getTunable(name);
        String initial = engine != null ? category.getTunableInitialValue(name, engine)
                : category.getTunableInitialValue(name);
        System.out.println(name + " = " + value + " (initial " + initial + ")");
    }
}
