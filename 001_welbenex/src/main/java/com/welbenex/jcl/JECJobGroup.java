package com.welbenex.jcl;

import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.XMLDoc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cards of a job group: its jobs (GJob), its job sets (JobSet, holding SJobs) and, on each job
 * or set, the modifiers that order it against other jobs or sets. "X AFTER A" makes X wait for A,
 * "X BEFORE A" makes A wait for X, "X CONCURRENT A" makes X and A wait for the same jobs. A set
 * named in a modifier stands for all its jobs. A modifier may carry a condition (When) on the job
 * waited for, tested with the names RUN and ABEND (also as A.RUN, A.ABEND); without one, the job
 * waited for must have ended well.
 *
 * <p>In XML (repr, and the constructor):
 * {@code <id>1</id><name>G</name><gjob><name>A</name></gjob>
 * <gjob><name>B</name><after><name>A</name><when>A.ABEND</when></after></gjob>
 * <jobset><name>S</name><sjob>C</sjob><sjob>D</sjob><after><name>A</name></after></jobset>}
 */
public class JECJobGroup {

    /** What the state of a job waited for means for the waiting job. */
    public enum Satisfied { SATISFIED, FAIL, FLUSH }

    /**
     * One BEFORE, AFTER or CONCURRENT card; its single condition applies to every name it lists.
     */
    public static class Modifier {
        public enum Type { BEFORE, AFTER, CONCURRENT }

        private final Type cardType;
        private final List<String> names = new ArrayList<>();
        private Expression when;

        /**
         * If several when tags are given, the last one is kept.
         */
        Modifier(Type cardType, XMLDoc xmlDoc) {
            this.cardType = cardType;
            while (xmlDoc.hasNext()) {
                String aTag = xmlDoc.nextTag();
                if (aTag.equals("name")) {
                    names.add(xmlDoc.nextString().trim());
                } else if (aTag.equals("when")) {
                    when = condition(xmlDoc.nextString());
                }
            }
        }

        public Type CardType() {
            return cardType;
        }

        public List<String> Names() {
            return names;
        }

        /** The condition on the jobs named, or null. */
        public Expression When() {
            return when;
        }

        /**
         * The tag is the lower-case type name, which is what Member.read accepts, so this output
         * can be read back in.
         */
        String repr() {
            String tag = cardType.name().toLowerCase();
            StringBuilder output = new StringBuilder("<" + tag + ">");
            for (String name : names) {
                output.append("<name>").append(name).append("</name>");
            }
            if (when != null) {
                output.append("<when>").append(when.repr()).append("</when>");
            }
            return output.append("</" + tag + ">").toString();
        }
    }

    /** A job or a job set with its modifiers. */
    abstract static class Member {
        protected String name;
        protected final List<Modifier> modifiers = new ArrayList<>();

        /** Reads a name or a modifier; false for any other tag. */
        boolean read(String aTag, XMLDoc xmlDoc) {
            if (aTag.equals("name")) {
                name = xmlDoc.nextString().trim();
            } else if (aTag.equals("before") || aTag.equals("after") || aTag.equals("concurrent")) {
                // Only the three modifier tags reach valueOf, so it cannot fail here.
                modifiers.add(new Modifier(Modifier.Type.valueOf(aTag.toUpperCase()), xmlDoc.nextXMLDoc()));
            } else {
                return false;
            }
            return true;
        }

        public String Name() {
            return name;
        }

        public List<Modifier> Modifiers() {
            return modifiers;
        }

        /** The jobs this member stands for. */
        abstract List<String> jobs();
    }

    public static class GJob extends Member {
        GJob(XMLDoc xmlDoc) {
            while (xmlDoc.hasNext()) {
                read(xmlDoc.nextTag(), xmlDoc);
            }
        }

        List<String> jobs() {
            return List.of(name);
        }
    }

    public static class SJob {
        private final String name;

        SJob(String name) {
            this.name = name;
        }

        public String Name() {
            return name;
        }
    }

    public static class JobSet extends Member {
        private final List<SJob> sjobs = new ArrayList<>();

        JobSet(XMLDoc xmlDoc) {
            while (xmlDoc.hasNext()) {
                String aTag = xmlDoc.nextTag();
                // Name and modifier tags are tried first; only other tags are checked for sjob.
                if (!read(aTag, xmlDoc) && aTag.equals("sjob")) {
                    sjobs.add(new SJob(xmlDoc.nextString().trim()));
                }
            }
        }

        public List<SJob> SJobs() {
            return sjobs;
        }

        /**
         * A new list on each call, so changing it leaves the set's SJobs untouched.
         */
        List<String> jobs() {
            List<String> result = new ArrayList<>();
            for (SJob sj : sjobs) {
                result.add(sj.Name());
            }
            return result;
        }
    }

    private Integer id;
    private String name;
    private final List<GJob> gjobs = new ArrayList<>();
    private final List<JobSet> jobSets = new ArrayList<>();

    /** Reads the XML described above; unknown tags are skipped. */
    public JECJobGroup(XMLDoc xmlDoc) {
        while (xmlDoc.hasNext()) {
            String aTag = xmlDoc.nextTag();
            if (aTag.equals("id")) {
                id = xmlDoc.nextInteger();
            } else if (aTag.equals("name")) {
                name = xmlDoc.nextString().trim();
            } else if (aTag.equals("gjob")) {
                gjobs.add(new GJob(xmlDoc.nextXMLDoc()));
            } else if (aTag.equals("jobset")) {
                jobSets.add(new JobSet(xmlDoc.nextXMLDoc()));
            }
        }
    }

    public Integer Id() {
        return id;
    }

    public String Name() {
        return name;
    }

    public List<GJob> GJobs() {
        return gjobs;
    }

    public List<JobSet> JobSets() {
        return jobSets;
    }

    public String repr() {
        StringBuilder output = new StringBuilder();
        output.append("<id>").append(id).append("</id><name>").append(name).append("</name>");
        for (GJob gj : gjobs) {
            output.append("<gjob><name>").append(gj.Name()).append("</name>");
            gj.Modifiers().forEach(mod -> output.append(mod.repr()));
            output.append("</gjob>");
        }
        for (JobSet js : jobSets) {
            output.append("<jobset><name>").append(js.Name()).append("</name>");
            js.SJobs().forEach(sj -> output.append("<sjob>").append(sj.Name()).append("</sjob>"));
            js.Modifiers().forEach(mod -> output.append(mod.repr()));
            output.append("</jobset>");
        }
        return output.toString();
    }

    /** The jobs of the group: its GJobs, then the SJobs of its sets. */
    public List<String> allJobNames() {
        // A job listed in two sets, or both as a GJob and in a set, appears more than once.
        List<String> result = new ArrayList<>();
        for (Member m : members()) {
            result.addAll(m.jobs());
        }
        return result;
    }

    /**
     * Each call rebuilds the full job list.
     */
    public boolean isContained(String jobName) {
        return allJobNames().contains(jobName);
    }

    /** The jobs the named job waits for. */
    public Set<String> dependsUpon(String jobName) {
        return waitsFor(jobName).keySet();
    }

    /**
     * Whether the ended job dependency lets jobName run: with no condition it must have ended well
     * (terminated, not aborted or canceled), else FLUSH; with a condition, FAIL when it is false.
     */
    public Satisfied isSatisfied(String jobName, String dependency, Map<String, JobInput> jobStates) {
        // The dependency must have an entry in jobStates; a missing one leaves dep null and the
        // calls below throw NullPointerException.
        JobInput dep = jobStates.get(dependency);
        Expression when = waitsFor(jobName).get(dependency);
        // A dependency without a condition can only give SATISFIED or FLUSH, never FAIL.
        if (when == null) {
            return dep.isTerminated() && !dep.hasAborted() && !dep.isCanceled() ? Satisfied.SATISFIED : Satisfied.FLUSH;
        }
        NameValue values = new NameValue();
        // RUN is TRUE for a job that terminated or aborted; ABEND only for one that aborted. Both
        // the bare and the qualified names are set, so a condition may use either form.
        String ran = dep.isTerminated() || dep.hasAborted() ? "TRUE" : "FALSE";
        String abend = dep.hasAborted() ? "TRUE" : "FALSE";
        values.put("RUN", ran);
        values.put(dependency + ".RUN", ran);
        values.put("ABEND", abend);
        values.put(dependency + ".ABEND", abend);
        return when.evaluate(values) ? Satisfied.SATISFIED : Satisfied.FAIL;
    }

    private List<Member> members() {
        // GJobs come before sets, which fixes the order of allJobNames.
        List<Member> result = new ArrayList<>(gjobs);
        result.addAll(jobSets);
        return result;
    }

    // The jobs a job or set name stands for.
    private List<String> jobsOf(String aName) {
        // A set name wins over a job of the same name; any other name, known or not, is taken as a
        // single job.
        for (JobSet js : jobSets) {
            if (js.Name().equals(aName)) {
                return js.jobs();
            }
        }
        return List.of(aName);
    }

    // Each job jobName waits for, with its condition (null for none): the AFTER and BEFORE edges
    // of the job and of its set, those of the jobs it is concurrent with, and the jobs concurrent
    // with the ones waited for.
    private Map<String, Expression> waitsFor(String jobName) {
        // The job's own edges go in first, so putIfAbsent keeps its condition over a partner's for
        // the same dependency.
        Map<String, Expression> result = direct(jobName);
        for (String partner : concurrent(jobName)) {
            direct(partner).forEach(result::putIfAbsent);
        }
        // Loops over a copy of the keys because the loop adds to the map. Partners of dependencies
        // get no condition, so they must end well. Concurrency is followed one step only, not
        // transitively.
        for (String dep : new ArrayList<>(result.keySet())) {
            for (String partner : concurrent(dep)) {
                result.putIfAbsent(partner, null);
            }
        }
        // Removed last, because a set or a concurrency can make a job appear to wait for itself.
        result.remove(jobName);
        return result;
    }

    private Map<String, Expression> direct(String jobName) {
        Map<String, Expression> result = new HashMap<>();
        for (Member m : members()) {
            for (Modifier mod : m.Modifiers()) {
                for (String aName : mod.Names()) {
                    // AFTER: the member holding jobName waits for the jobs named. BEFORE: the
                    // named jobs wait for the member's jobs. With put, a later card overwrites an
                    // earlier card's condition for the same job. Example: set S (C, D) AFTER A
                    // gives direct("C") = {A: that card's condition}.
                    if (mod.CardType() == Modifier.Type.AFTER && m.jobs().contains(jobName)) {
                        jobsOf(aName).forEach(j -> result.put(j, mod.When()));
                    } else if (mod.CardType() == Modifier.Type.BEFORE && jobsOf(aName).contains(jobName)) {
                        m.jobs().forEach(j -> result.put(j, mod.When()));
                    }
                }
            }
        }
        return result;
    }

    private List<String> concurrent(String jobName) {
        List<String> result = new ArrayList<>();
        for (Member m : members()) {
            for (Modifier mod : m.Modifiers()) {
                for (String aName : mod.Names()) {
                    // Concurrency holds both ways, found from the card's member or from the names
                    // it lists. The list may hold duplicates.
                    if (mod.CardType() == Modifier.Type.CONCURRENT && m.jobs().contains(jobName)) {
                        result.addAll(jobsOf(aName));
                    } else if (mod.CardType() == Modifier.Type.CONCURRENT && jobsOf(aName).contains(jobName)) {
                        result.addAll(m.jobs());
                    }
                }
            }
        }
        return result;
    }

    // A condition as Expression.repr writes it: terms, comparisons (A.RC EQ 0), NOT, AND, OR, brackets.
    static Expression condition(String text) {
        // Brackets are padded with spaces so "(A.RUN)" splits into three tokens. Binding tightens
        // from OR to AND to NOT and comparisons; "A.RC EQ 0 AND NOT A.ABEND" parses as
        // AND(EQ(A.RC, 0), NOT(A.ABEND)).
        Deque<String> tokens = new ArrayDeque<>(List.of(
                text.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")));
        return or(tokens);
    }

    private static Expression or(Deque<String> tokens) {
        Expression left = and(tokens);
        // peek gives null once the tokens run out, which ends the loop; operators chain to the
        // left, "A OR B OR C" as (A OR B) OR C.
        while ("OR".equalsIgnoreCase(tokens.peek()) || "|".equals(tokens.peek())) {
            String op = tokens.poll();
            left = new Expression(left, op, and(tokens));
        }
        return left;
    }

    private static Expression and(Deque<String> tokens) {
        Expression left = not(tokens);
        while ("AND".equalsIgnoreCase(tokens.peek()) || "&".equals(tokens.peek())) {
            String op = tokens.poll();
            left = new Expression(left, op, not(tokens));
        }
        return left;
    }

    private static final Set<String> COMPARISONS = Set.of("EQ", "NE", "GT", "LT", "GE", "LE", "NG", "NL",
            "=", "¬=", ">", "<", ">=", "<=", "¬>", "¬<");

    private static Expression not(Deque<String> tokens) {
        String token = tokens.poll();
        if ("NOT".equalsIgnoreCase(token) || "¬".equals(token)) {
            // NOT has no left operand and binds only to the next term, bracket or NOT.
            return new Expression(null, token, not(tokens));
        }
        if ("(".equals(token)) {
            Expression inner = or(tokens);
            // Drops the token after the bracketed part, taken to be ")".
            tokens.poll();
            return inner;
        }
        Expression term = new Expression(token);
        // Named comparisons match in any case; the right side is a single token.
        if (tokens.peek() != null && COMPARISONS.contains(tokens.peek().toUpperCase())) {
            String op = tokens.poll();
            return new Expression(term, op, new Expression(tokens.poll()));
        }
        return term;
    }
}
