/*
 * Eager singleton that reads invariantdetection.default-conf from the working directory once, when
 * the class is first used, and instantiates the function descriptions listed under its functions
 * key. Reading must finish before loadFunctions runs, since that step reads props. Errors while
 * reading or while loading a class are printed or logged and then skipped, so the singleton always
 * builds, possibly with no functions.
 */
package it.welletor.dei.spy.invariantdetection.config;

import it.welletor.dei.spy.model.functions.decl.IFunctionDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvariantDetectionConfiguration {
    private static Log log = LogFactory.getLog("Spy.Configuration");
    /**
     * Built during class initialisation, after log above, because the constructor logs through it.
     */
    private static final InvariantDetectionConfiguration cfg = new InvariantDetectionConfiguration();

    public static InvariantDetectionConfiguration v() { return cfg; }

    private Properties props = null;

    private List<IFunctionDescription<?>> functions = null;

    private InvariantDetectionConfiguration() {
        log.info("(I) InvariantDetection: loading functions ...");

        File f = new File("invariantdetection.default-conf");
        FileInputStream in = null;
        try {
            // props is assigned before the stream is opened, so it is never null afterwards, even
            // when the file cannot be read.
            props = new Properties();
            // The input stream is closed in the finally block.
            in = new FileInputStream(f);
            props.load(in);
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is only printed; props then stays empty and
            // loadFunctions finds no "functions" key, so no functions are loaded.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        loadFunctions();

        log.info("(I) InvariantDetection: functions loaded are " + functions);
    }

    private void loadFunctions() {

        functions = new ArrayList<IFunctionDescription<?>>();

        String functionsProperty = props.getProperty("functions");
        // With no functions key the loop runs zero times, and a value such as "a.F, b.G" yields
        // two names, with spaces removed by the trim below.
        String[] classNames = functionsProperty == null ? new String[0] : functionsProperty.split(",");

        for (String className : classNames) {
            className = className.trim();
            Class<?> functionDeclarationCandidate = null;
            try {
                functionDeclarationCandidate = Class.forName(className);
            } catch (ClassNotFoundException e) {

                log.warn("(W) InvariantDetection : unable to load function" + className);

                // An unknown class is skipped, and the rest of the list still loads.
                continue;
            }

            if (!IFunctionDescription.class.isAssignableFrom(functionDeclarationCandidate)) {
                log.warn("(W) InvariantDetection : unable to load function " + className);

            } else {
                try {
                    // newInstance needs an accessible no-argument constructor, and otherwise the
                    // class is logged and skipped.
                    functions.add((IFunctionDescription<?>) functionDeclarationCandidate
                            .newInstance());
                } catch (InstantiationException e) {
                    log.warn("(W) InvariantDetection : unable to load function " + className);

                } catch (IllegalAccessException e) {
                    log.warn("(W) InvariantDetection : unable to load function " + className);

                }
            }

        }
    }

    public List<IFunctionDescription<?>> functions() {
        // Returns a copy, so callers cannot add to or remove from the loaded list.
        return new ArrayList<IFunctionDescription<?>>(this.functions);
    }

    public Integer maxInvariantDepth() {
        // Defaults to 1 when the key is absent, and a non-numeric value makes the Integer
        // constructor throw NumberFormatException.
        return new Integer(props.getProperty("maxInvariantDepth") == null ? "1" : props
                .getProperty("maxInvariantDepth"));
    }

}
