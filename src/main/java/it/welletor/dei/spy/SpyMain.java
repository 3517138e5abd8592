package it.welletor.dei.spy;

/**
 * The main class for Spy. This class contains the starting point of Spy.
 */
public abstract class SpyMain {

    /**
     * The result of run becomes the process exit status, and it is 1 on any caught error.
     */
    public static void main(String[] args) {

	SpyMainAnalysis main = new SpyMainAnalysis();
	Integer result = main.run(args);
	System.exit(result);
    }
}
