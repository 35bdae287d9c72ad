// Part of the stand-in for the app's backend (see BackendServer): the fixed tables it answers from
// (foods per 100 g, activities with their MET, dishes for meal plans, products for the food-facts
// lookup) and the rules that read a user's text into items. There is no AI model here: a word the
// tables don't know is not a food or an activity.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Foods {

    /** Names are "|"-separated aliases; figures are per 100 g (or ml); portion is one serving in g. */
    static final class Food {
        final String[] names;
        final double kcal, carbs, protein, fat, fibre;
        final int portion;
        final boolean drink;
        final String richIn, swap;

        Food(String names, double kcal, double carbs, double protein, double fat, double fibre, int portion,
             boolean drink, String richIn, String swap) {
            this.names = names.split("\\|");
            this.kcal = kcal;
            this.carbs = carbs;
            this.protein = protein;
            this.fat = fat;
            this.fibre = fibre;
            this.portion = portion;
            this.drink = drink;
            this.richIn = richIn;
            this.swap = swap;
        }
    }

    private static Food f(String names, double kcal, double carbs, double protein, double fat, double fibre,
                          int portion, String richIn, String swap) {
        return new Food(names, kcal, carbs, protein, fat, fibre, portion, false, richIn, swap);
    }

    private static Food d(String names, double kcal, double carbs, double protein, double fat, int portion,
                          String richIn, String swap) {
        return new Food(names, kcal, carbs, protein, fat, 0, portion, true, richIn, swap);
    }

    static final List<Food> FOODS = Arrays.asList(
            f("egg|boiled egg|fried egg|omelette|omelet", 155, 1.1, 13, 11, 0, 50, "vitamin B12, selenium", "egg white"),
            f("egg white", 52, 0.7, 11, 0.2, 0, 33, "protein, riboflavin", null),
            f("toast|bread|white bread", 265, 49, 9, 3.2, 2.7, 30, "B vitamins, iron", "whole wheat bread"),
            f("whole wheat bread|wholemeal bread", 247, 41, 13, 3.4, 7, 30, "fiber, magnesium", null),
            f("rice|white rice|fried rice", 130, 28, 2.7, 0.3, 0.4, 150, "manganese", "brown rice"),
            f("brown rice", 112, 23, 2.6, 0.9, 1.8, 150, "fiber, magnesium", null),
            f("chicken|chicken breast|grilled chicken", 165, 0, 31, 3.6, 0, 120, "niacin, vitamin B6", null),
            f("fried chicken|chicken nuggets|nuggets", 246, 8, 24, 13, 0.4, 150, "protein", "chicken breast"),
            f("beef|steak|ground beef", 250, 0, 26, 15, 0, 150, "zinc, iron, vitamin B12", "chicken breast"),
            f("pork|pork chop|ham", 242, 0, 27, 14, 0, 120, "thiamine, selenium", "chicken breast"),
            f("bacon", 541, 1.4, 37, 42, 0, 15, "protein", "egg white"),
            f("sausage|hot dog", 301, 2, 12, 27, 0, 75, "protein", "chicken breast"),
            f("salmon", 208, 0, 20, 13, 0, 120, "omega-3, vitamin D", null),
            f("tuna", 132, 0, 28, 1, 0, 100, "selenium, vitamin B12", null),
            f("shrimp|prawn", 99, 0.2, 24, 0.3, 0, 100, "selenium, iodine", null),
            f("fish|cod", 105, 0, 23, 0.9, 0, 120, "iodine, vitamin B12", null),
            f("tofu", 76, 1.9, 8, 4.8, 0.3, 120, "calcium, iron", null),
            f("beans|black beans|kidney beans", 127, 23, 9, 0.5, 6.4, 130, "fiber, folate", null),
            f("lentils|lentil", 116, 20, 9, 0.4, 8, 150, "fiber, iron, folate", null),
            f("pasta|spaghetti|macaroni|noodles", 158, 31, 5.8, 0.9, 1.8, 180, "B vitamins", "whole wheat pasta"),
            f("whole wheat pasta", 149, 30, 6, 1.7, 4, 180, "fiber, manganese", null),
            f("quinoa", 120, 21, 4.4, 1.9, 2.8, 150, "magnesium, iron", null),
            f("oatmeal|porridge", 68, 12, 2.4, 1.4, 1.7, 240, "fiber, manganese", null),
            f("oats", 389, 66, 17, 7, 10.6, 40, "fiber, manganese", null),
            f("cereal|cornflakes", 379, 84, 7, 1.5, 4, 40, "iron, B vitamins", "oatmeal"),
            f("pancake|pancakes|waffle", 227, 28, 6.4, 10, 0.9, 75, "calcium", "oatmeal"),
            f("pizza", 266, 33, 11, 10, 2.3, 107, "calcium", "salad"),
            f("burger|hamburger|cheeseburger", 295, 24, 17, 14, 1.3, 200, "protein, iron", "chicken breast"),
            f("sandwich", 250, 30, 12, 9, 2.5, 200, "protein", null),
            f("taco|tacos", 226, 20, 9, 12, 3, 100, "protein", null),
            f("burrito", 206, 26, 8, 8, 2, 250, "fiber", null),
            f("tortilla|wrap", 218, 46, 5.7, 2.9, 2.7, 45, "iron", null),
            f("sushi", 150, 30, 6, 0.7, 0.5, 200, "iodine", null),
            f("dumplings|dumpling", 220, 26, 8, 9, 1.5, 150, "protein", null),
            f("curry", 110, 8, 7, 6, 1.5, 250, "iron", null),
            f("soup", 40, 5, 2, 1.2, 1, 300, "potassium", null),
            f("fries|french fries|chips", 312, 41, 3.4, 15, 3.8, 117, "potassium", "potato"),
            f("potato|potatoes|baked potato|mashed potatoes", 77, 17, 2, 0.1, 2.2, 170, "potassium, vitamin C", null),
            f("salad|green salad", 20, 3.5, 1.5, 0.2, 1.8, 150, "vitamin K, folate", null),
            f("broccoli", 34, 7, 2.8, 0.4, 2.6, 90, "vitamin C, vitamin K", null),
            f("spinach", 23, 3.6, 2.9, 0.4, 2.2, 60, "iron, vitamin K", null),
            f("carrot|carrots", 41, 10, 0.9, 0.2, 2.8, 60, "vitamin A", null),
            f("tomato|tomatoes", 18, 3.9, 0.9, 0.2, 1.2, 120, "vitamin C, lycopene", null),
            f("cucumber", 15, 3.6, 0.7, 0.1, 0.5, 120, "vitamin K", null),
            f("bell pepper|pepper|peppers", 31, 6, 1, 0.3, 2.1, 120, "vitamin C", null),
            f("onion|onions", 40, 9.3, 1.1, 0.1, 1.7, 110, "vitamin C", null),
            f("mushroom|mushrooms", 22, 3.3, 3.1, 0.3, 1, 70, "B vitamins, selenium", null),
            f("corn", 86, 19, 3.3, 1.4, 2, 100, "fiber", null),
            f("avocado", 160, 8.5, 2, 15, 6.7, 100, "potassium, vitamin E", null),
            f("apple|apples", 52, 14, 0.3, 0.2, 2.4, 180, "vitamin C, fiber", null),
            f("banana|bananas", 89, 23, 1.1, 0.3, 2.6, 120, "potassium, vitamin B6", null),
            f("orange|oranges", 47, 12, 0.9, 0.1, 2.4, 130, "vitamin C, folate", null),
            f("grapes", 69, 18, 0.7, 0.2, 0.9, 150, "vitamin K", null),
            f("berries|blueberries|strawberries", 57, 14, 0.7, 0.3, 2.4, 150, "vitamin C, antioxidants", null),
            f("yogurt|yoghurt", 61, 4.7, 3.5, 3.3, 0, 150, "calcium, probiotics", "greek yogurt"),
            f("greek yogurt", 59, 3.6, 10, 0.4, 0, 150, "protein, calcium", null),
            f("cheese", 402, 1.3, 25, 33, 0, 30, "calcium, vitamin A", "cottage cheese"),
            f("cottage cheese", 98, 3.4, 11, 4.3, 0, 100, "protein, calcium", null),
            f("butter", 717, 0.1, 0.9, 81, 0, 10, "vitamin A", "olive oil"),
            f("olive oil|oil", 884, 0, 0, 100, 0, 10, "vitamin E", null),
            f("almonds|nuts|walnuts|peanuts", 579, 22, 21, 50, 12.5, 30, "vitamin E, magnesium", null),
            f("peanut butter", 588, 20, 25, 50, 6, 32, "niacin, vitamin E", null),
            f("hummus", 166, 14, 8, 10, 6, 60, "fiber, folate", null),
            f("honey", 304, 82, 0.3, 0, 0.2, 21, "antioxidants", null),
            f("chocolate", 546, 61, 4.9, 31, 7, 40, "iron, magnesium", "berries"),
            f("cake|cupcake|donut|doughnut|muffin", 371, 53, 5, 16, 1, 80, "calcium", "berries"),
            f("cookie|cookies|biscuit|biscuits", 488, 64, 5, 24, 2, 30, "iron", "apple"),
            f("ice cream", 207, 24, 3.5, 11, 0.7, 100, "calcium", "greek yogurt"),
            d("milk", 61, 4.8, 3.2, 3.3, 250, "calcium, vitamin D", "skim milk"),
            d("skim milk", 34, 5, 3.4, 0.1, 250, "calcium, vitamin D", null),
            d("coffee|latte|cappuccino", 1, 0, 0.1, 0, 240, "antioxidants", null),
            d("tea|green tea", 1, 0.3, 0, 0, 240, "antioxidants", null),
            d("juice|orange juice|apple juice", 45, 10, 0.7, 0.2, 250, "vitamin C", "orange"),
            d("cola|coke|soda|soft drink", 42, 10.6, 0, 0, 330, null, "sparkling water"),
            d("sparkling water|water", 0, 0, 0, 0, 250, null, null),
            d("beer", 43, 3.6, 0.5, 0, 355, null, "sparkling water"),
            d("wine", 83, 2.6, 0.1, 0, 150, null, "sparkling water"));

    /** One part of a meal as the text named it. */
    static final class Item {
        final String name;
        final Food food;
        final int grams;

        Item(String name, Food food, int grams) {
            this.name = name;
            this.food = food;
            this.grams = grams;
        }

        int kcal() {
            return (int) Math.round(food.kcal * grams / 100);
        }

        double carbs() {
            return food.carbs * grams / 100;
        }

        double protein() {
            return food.protein * grams / 100;
        }

        double fat() {
            return food.fat * grams / 100;
        }

        double fibre() {
            return food.fibre * grams / 100;
        }

        String weight() {
            return grams + (food.drink ? "ml" : "g");
        }
    }

    private static final Pattern SPLIT = Pattern.compile(
            "\\s*(?:[,;\\n+&]|\\band\\b|\\bwith\\b|\\bplus\\b|\\bthen\\b|\\bfollowed by\\b)\\s*");
    private static final Set<String> FILLER = Set.of("i", "i've", "we", "had", "have", "ate", "eat", "eaten",
            "drank", "drink", "some", "the", "of", "for", "my", "just", "also", "about", "around", "at",
            "today", "this", "morning", "evening", "night", "then", "in");
    private static final Map<String, Double> NUMBERS = new HashMap<>();
    private static final Map<String, Double> MASS = new HashMap<>();
    private static final Set<String> PORTIONS = Set.of("cup", "cups", "slice", "slices", "piece", "pieces",
            "bowl", "bowls", "plate", "plates", "glass", "glasses", "can", "cans", "bottle", "bottles",
            "serving", "servings", "portion", "portions", "tbsp", "tsp", "handful", "scoop", "scoops");
    private static final String[][] MEALS = {{"breakfast", "Breakfast"}, {"brunch", "Brunch"},
            {"lunch", "Lunch"}, {"dinner", "Dinner"}, {"supper", "Dinner"}, {"snacks", "Snack"}, {"snack", "Snack"}};

    static {
        String[] words = {"a", "an", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"};
        for (int i = 0; i < words.length; i++) {
            NUMBERS.put(words[i], (double) Math.max(1, i - 1));
        }
        NUMBERS.put("half", 0.5);
        NUMBERS.put("couple", 2.0);
        NUMBERS.put("few", 3.0);
        NUMBERS.put("dozen", 12.0);
        MASS.put("g", 1.0);
        MASS.put("gram", 1.0);
        MASS.put("grams", 1.0);
        MASS.put("kg", 1000.0);
        MASS.put("ml", 1.0);
        MASS.put("l", 1000.0);
        MASS.put("oz", 28.35);
    }

    /** The meal word the text names (Breakfast, Lunch ...), or null. */
    static String mealOf(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String[] meal : MEALS) {
            if (Pattern.compile("\\b" + meal[0] + "\\b").matcher(lower).find()) {
                return meal[1];
            }
        }
        return null;
    }

    /** Reads the foods a text names: each part's count or amount, its words as the name. */
    static List<Item> parseFoods(String text) {
        List<Item> items = new ArrayList<>();
        String lower = text.toLowerCase(Locale.ROOT).replaceAll("(\\d)([a-z])", "$1 $2");
        for (String part : SPLIT.split(lower)) {
            double count = 0;
            double perUnit = 0;
            List<String> words = new ArrayList<>();
            for (String word : part.split("[^\\p{L}\\p{N}.']+")) {
                word = word.replaceAll("^\\.+|\\.+$", "");
                if (word.isEmpty() || FILLER.contains(word) || mealOf(word) != null) {
                    continue;
                }
                if (count != 0 && NUMBERS.containsKey(word)) {
                    continue;
                } else if (count == 0 && word.matches("\\d+(\\.\\d+)?")) {
                    count = Double.parseDouble(word);
                } else if (count == 0 && NUMBERS.containsKey(word)) {
                    count = NUMBERS.get(word);
                } else if (perUnit == 0 && MASS.containsKey(word) && words.isEmpty()) {
                    perUnit = MASS.get(word);
                } else if (!PORTIONS.contains(word) || !words.isEmpty()) {
                    words.add(word);
                }
            }
            String name = String.join(" ", words);
            Food food = match(name);
            if (food == null || items.size() >= 20) {
                continue;
            }
            double amount = count == 0 ? 1 : count;
            int grams = (int) Math.round(perUnit > 0 ? amount * perUnit : amount * food.portion);
            items.add(new Item(capitalise(name), food, Math.max(1, grams)));
        }
        return items;
    }

    /** The table food whose longest name occurs in the words (a plural 's'/'es' allowed). */
    static Food match(String words) {
        Food best = null;
        int bestLength = 0;
        for (Food food : FOODS) {
            for (String name : food.names) {
                if (name.length() > bestLength
                        && Pattern.compile("\\b" + Pattern.quote(name) + "(e?s)?\\b").matcher(words).find()) {
                    best = food;
                    bestLength = name.length();
                }
            }
        }
        return best;
    }

    static Food byName(String name) {
        for (Food food : FOODS) {
            if (food.names[0].equals(name)) {
                return food;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** First letter upper case, the rest lower; no characters the app's parsers cut or split on. */
    static String capitalise(String text) {
        String clean = text.replaceAll("[{}\\[\\],\"\\\\]", "").trim().toLowerCase(Locale.ROOT);
        if (clean.length() > 40) {
            clean = clean.substring(0, 40).trim();
        }
        return clean.isEmpty() ? clean : Character.toUpperCase(clean.charAt(0)) + clean.substring(1);
    }

    /** "~12g" with one decimal below 10 g. */
    static String grams(double value) {
        return "~" + (value < 10 ? String.format(Locale.ROOT, "%.1f", value).replace(".0", "") : String.valueOf(Math.round(value))) + "g";
    }

    // ----- activities -----

    /** Aliases, MET, and speed in km/h (0 where a distance says nothing). */
    private static final Object[][] ACTIVITIES = {
            {"run|running|ran|jog|jogging", 9.8, 10.0}, {"walk|walking|walked|stroll|steps", 3.5, 5.0},
            {"cycle|cycling|bike|biking|bicycle|cycled", 7.5, 20.0}, {"swim|swimming|swam", 8.0, 3.0},
            {"yoga", 2.5, 0.0}, {"pilates", 3.0, 0.0}, {"gym|weights|weight lifting|lifting|strength training", 5.0, 0.0},
            {"hike|hiking|hiked", 6.0, 4.0}, {"dance|dancing|danced", 5.0, 0.0}, {"football|soccer", 7.0, 0.0},
            {"basketball", 6.5, 0.0}, {"tennis", 7.3, 0.0}, {"badminton", 5.5, 0.0},
            {"jump rope|skipping|rope", 11.0, 0.0}, {"rowing|row", 7.0, 0.0}, {"stairs|stair climbing", 8.0, 0.0},
            {"elliptical", 5.0, 0.0}, {"boxing", 7.8, 0.0}, {"hiit|aerobics|workout|exercise", 8.0, 0.0},
            {"housework|cleaning", 3.3, 0.0}, {"skiing|ski", 7.0, 0.0}};
    private static final Pattern MINUTES = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(min|mins|minute|minutes|m)\\b");
    private static final Pattern HOURS = Pattern.compile("(\\d+(?:\\.\\d+)?|an|one|half an)\\s*(h|hr|hrs|hour|hours)\\b");
    private static final Pattern DISTANCE = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(km|kilometers|kilometres|mi|mile|miles)\\b");
    private static final Pattern STEPS = Pattern.compile("(\\d+)\\s*steps\\b");

    /** One activity: its name from the text, what the text measured, and the calories burned. */
    static final class Activity {
        final String name, metrics;
        final int kcal;

        Activity(String name, String metrics, int kcal) {
            this.name = name;
            this.metrics = metrics;
            this.kcal = kcal;
        }
    }

    /** Reads the activities a text names; kcal = MET x body weight x hours (30 min when no time is given). */
    static List<Activity> parseActivities(String text, double kg) {
        List<Activity> list = new ArrayList<>();
        String lower = text.toLowerCase(Locale.ROOT);
        for (String part : SPLIT.split(lower)) {
            Object[] activity = null;
            String found = null;
            for (Object[] row : ACTIVITIES) {
                for (String name : ((String) row[0]).split("\\|")) {
                    if ((found == null || name.length() > found.length())
                            && Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(part).find()) {
                        activity = row;
                        found = name;
                    }
                }
            }
            if (activity == null || list.size() >= 20) {
                continue;
            }
            double minutes;
            String metrics;
            String measured = "";
            Matcher m;
            if ((m = MINUTES.matcher(part)).find()) {
                minutes = Double.parseDouble(m.group(1));
                metrics = m.group(1) + " min";
                measured = m.group();
            } else if ((m = HOURS.matcher(part)).find()) {
                String n = m.group(1);
                minutes = 60 * (n.equals("half an") ? 0.5 : n.equals("an") || n.equals("one") ? 1 : Double.parseDouble(n));
                metrics = Math.round(minutes) + " min";
                measured = m.group();
            } else if ((m = STEPS.matcher(part)).find()) {
                minutes = Double.parseDouble(m.group(1)) / 100;
                metrics = m.group(1) + " steps";
                measured = m.group();
            } else if ((m = DISTANCE.matcher(part)).find() && (double) activity[2] > 0) {
                double km = Double.parseDouble(m.group(1)) * (m.group(2).startsWith("k") ? 1 : 1.609);
                minutes = km / (double) activity[2] * 60;
                metrics = m.group(1) + " " + m.group(2);
                measured = m.group();
            } else {
                minutes = 30;
                metrics = "30 min";
            }
            String name = capitalise((measured.isEmpty() ? part : part.replace(measured, " ")).replaceAll("\\d+(\\.\\d+)?", " ")
                    .replaceAll("\\b(i|for|did|went|about|a|an|of|my|today)\\b", " ").replaceAll("\\s+", " "));
            list.add(new Activity(name.isEmpty() ? capitalise(found) : name, metrics,
                    (int) Math.round((double) activity[1] * kg * minutes / 60)));
        }
        return list;
    }

    // ----- dishes for meal plans -----

    /** A dish for one meal (0 breakfast .. 3 snacks): tags, ingredients (food name, grams), steps. */
    static final class Dish {
        final int meal;
        final String name, tags;
        final String[] foods;
        final int[] grams;
        final String[] steps;

        Dish(int meal, String name, String tags, String ingredients, String... steps) {
            this.meal = meal;
            this.name = name;
            this.tags = tags;
            String[] parts = ingredients.split(",");
            foods = new String[parts.length];
            grams = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] pair = parts[i].split(":");
                foods[i] = pair[0];
                grams[i] = Integer.parseInt(pair[1]);
            }
            this.steps = steps;
        }

        /** The ingredients scaled so that the dish gives about the calories asked. */
        List<Item> scaled(int kcal) {
            double base = 0;
            for (int i = 0; i < foods.length; i++) {
                base += byName(foods[i]).kcal * grams[i] / 100;
            }
            List<Item> items = new ArrayList<>();
            for (int i = 0; i < foods.length; i++) {
                Food food = byName(foods[i]);
                int g = (int) Math.max(5, Math.round(grams[i] * kcal / base / 5) * 5);
                items.add(new Item(capitalise(foods[i]), food, g));
            }
            return items;
        }
    }

    static final List<Dish> DISHES = Arrays.asList(
            new Dish(0, "Oatmeal with Banana and Almonds", "vegan vegetarian balanced high fiber american",
                    "oatmeal:240,banana:60,almonds:15",
                    "Cook|Simmer the oatmeal in water for 5 minutes.", "Slice|Slice the banana.", "Serve|Top with banana and almonds."),
            new Dish(0, "Spinach and Tomato Omelette", "vegetarian low carb high protein paleo keto",
                    "egg:150,spinach:60,tomato:60,olive oil:5",
                    "Whisk|Beat the eggs.", "Cook|Soften spinach and tomato in the oil, pour in the eggs.", "Fold|Fold and cook until set."),
            new Dish(0, "Greek Yogurt with Berries", "vegetarian high protein balanced",
                    "greek yogurt:200,berries:100,honey:10",
                    "Spoon|Spoon the yogurt into a bowl.", "Top|Add the berries and drizzle with honey."),
            new Dish(0, "Avocado Toast with Egg", "vegetarian balanced american",
                    "whole wheat bread:60,avocado:50,egg:50",
                    "Toast|Toast the bread.", "Mash|Mash the avocado onto the toast.", "Top|Fry or poach the egg and place it on top."),
            new Dish(0, "Tofu Scramble with Peppers", "vegan vegetarian high protein low carb",
                    "tofu:150,spinach:40,bell pepper:60,olive oil:5",
                    "Crumble|Crumble the tofu.", "Cook|Fry peppers in the oil, add tofu and spinach for 5 minutes."),
            new Dish(1, "Grilled Chicken Quinoa Bowl", "balanced high protein american",
                    "chicken:120,quinoa:150,broccoli:80,olive oil:5",
                    "Cook|Cook the quinoa for 15 minutes.", "Grill|Grill the chicken 6 minutes per side.", "Serve|Slice and serve over quinoa with steamed broccoli."),
            new Dish(1, "Salmon Rice Bowl", "pescatarian japanese high protein",
                    "salmon:120,brown rice:150,cucumber:60,avocado:40",
                    "Cook|Cook the rice.", "Sear|Sear the salmon 4 minutes per side.", "Serve|Serve over rice with cucumber and avocado."),
            new Dish(1, "Lentil and Vegetable Soup", "vegan vegetarian high fiber balanced",
                    "lentils:150,carrot:60,tomato:100,onion:50,olive oil:5",
                    "Saute|Soften onion and carrot in the oil.", "Simmer|Add lentils, tomato and water; simmer 20 minutes."),
            new Dish(1, "Chicken Burrito Bowl", "mexican balanced high protein high fiber",
                    "chicken:100,beans:100,brown rice:120,tomato:60,avocado:40",
                    "Cook|Cook the rice and warm the beans.", "Grill|Grill and slice the chicken.", "Serve|Layer rice, beans, chicken, tomato and avocado."),
            new Dish(1, "Tomato Basil Pasta", "italian vegetarian balanced",
                    "whole wheat pasta:180,tomato:150,olive oil:10,cheese:15",
                    "Boil|Cook the pasta.", "Sauce|Simmer chopped tomato in the oil.", "Serve|Toss together and top with cheese."),
            new Dish(2, "Baked Salmon with Broccoli", "pescatarian paleo high protein balanced",
                    "salmon:150,broccoli:150,potato:150,olive oil:5",
                    "Bake|Bake salmon and potato at 200 C for 20 minutes.", "Steam|Steam the broccoli.", "Serve|Plate together."),
            new Dish(2, "Chicken Stir-Fry with Vegetables", "chinese balanced high protein",
                    "chicken:130,bell pepper:80,broccoli:80,brown rice:150,olive oil:10",
                    "Slice|Slice chicken and vegetables.", "Stir-fry|Stir-fry in the oil for 8 minutes.", "Serve|Serve over rice."),
            new Dish(2, "Beef and Mushroom Skillet", "paleo low carb high protein american keto",
                    "beef:130,bell pepper:80,mushroom:80,onion:50,olive oil:5",
                    "Brown|Brown the beef in the oil.", "Cook|Add vegetables and cook 8 minutes."),
            new Dish(2, "Tofu and Spinach Curry", "vegan vegetarian high fiber",
                    "tofu:150,spinach:60,tomato:100,lentils:80,brown rice:150",
                    "Simmer|Simmer tomato and lentils 15 minutes.", "Add|Add tofu and spinach for 5 minutes.", "Serve|Serve with rice."),
            new Dish(2, "Shrimp Tacos", "mexican pescatarian",
                    "shrimp:120,tortilla:90,tomato:60,avocado:40",
                    "Cook|Saute the shrimp 3 minutes.", "Warm|Warm the tortillas.", "Fill|Fill with shrimp, tomato and avocado."),
            new Dish(3, "Apple with Peanut Butter", "vegan vegetarian balanced american",
                    "apple:150,peanut butter:16", "Slice|Slice the apple.", "Dip|Serve with peanut butter."),
            new Dish(3, "Hummus with Carrot Sticks", "vegan vegetarian high fiber",
                    "hummus:60,carrot:100", "Cut|Cut the carrots into sticks.", "Serve|Serve with hummus."),
            new Dish(3, "Greek Yogurt and Honey", "vegetarian high protein",
                    "greek yogurt:150,honey:10", "Serve|Stir the honey into the yogurt."),
            new Dish(3, "Mixed Nuts and Grapes", "vegan vegetarian paleo",
                    "almonds:25,grapes:100", "Serve|Portion the nuts and grapes."));

    /** The dish for a meal that matches the most liked words, has no disliked food, and is not 'avoid'. */
    static Dish pickDish(int meal, String likes, String dislikes, Set<String> avoid) {
        Dish best = null;
        int bestScore = -1;
        for (Dish dish : DISHES) {
            if (dish.meal != meal || contains(dislikes, dish)) {
                continue;
            }
            int score = avoid.contains(dish.name) ? 0 : 1;
            for (String word : likes.split("[^\\p{L}]+")) {
                if (word.length() > 2 && (dish.tags.contains(word) || dish.name.toLowerCase(Locale.ROOT).contains(word))) {
                    score += 2;
                }
            }
            if (score > bestScore) {
                best = dish;
                bestScore = score;
            }
        }
        if (best == null) {
            for (Dish dish : DISHES) {
                if (dish.meal == meal) {
                    return dish;
                }
            }
        }
        return best;
    }

    private static boolean contains(String dislikes, Dish dish) {
        for (String word : dislikes.split("[^\\p{L}]+")) {
            if (word.length() > 2) {
                Food disliked = match(word);
                for (String food : dish.foods) {
                    if (food.contains(word) || byName(food) == disliked) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static Dish dishNamed(String name) {
        for (Dish dish : DISHES) {
            if (dish.name.equalsIgnoreCase(name.trim())) {
                return dish;
            }
        }
        return null;
    }

    // ----- food-facts products -----

    /** barcode, name, brand, quantity, unit, serving, kcal, carbs, protein, fat, saturated fat, sugars, salt, fibre (per 100 g). */
    private static final String[][] PRODUCTS = {
            {"2000000000015", "Hazelnut cocoa spread", "Stand-in Foods", "400", "g", "15", "539", "57.5", "6.3", "30.9", "10.6", "56.3", "0.107", "3.4"},
            {"2000000000022", "Cola soft drink", "Stand-in Drinks", "330", "ml", "330", "42", "10.6", "0", "0", "0", "10.6", "0", "0"},
            {"2000000000039", "Rolled oats", "Stand-in Foods", "500", "g", "40", "372", "58.7", "13.5", "7", "1.3", "0.7", "0.01", "10"},
            {"2000000000046", "Plain yogurt", "Stand-in Dairy", "500", "g", "125", "61", "4.7", "3.5", "3.3", "2.1", "4.7", "0.1", "0"},
            {"2000000000053", "Salted potato crisps", "Stand-in Snacks", "150", "g", "30", "536", "53", "6.6", "33", "3.1", "0.5", "1.4", "4.4"}};

    /** The product under its food-facts keys, or null when the barcode is not in the table. */
    static Map<String, Object> product(String barcode) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(barcode)) {
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("product_name_en", p[1]);
                product.put("product_name", p[1]);
                product.put("brands", p[2]);
                product.put("product_quantity", p[3]);
                product.put("product_quantity_unit", p[4]);
                product.put("serving_quantity", p[5]);
                product.put("serving_size", p[5] + " " + p[4]);
                String[] keys = {"energy-kcal_100g", "carbohydrates_100g", "proteins_100g", "fat_100g",
                        "saturated-fat_100g", "sugars_100g", "salt_100g"};
                for (int i = 0; i < keys.length; i++) {
                    product.put(keys[i], new BigDecimal(p[6 + i]));
                }
                product.put("sodium_100g", new BigDecimal(p[12]).divide(new BigDecimal("2.5")));
                product.put("fiber_value", new BigDecimal(p[13]));
                return product;
            }
        }
        return null;
    }

    /** Reads the "key:value, key:value" product text the app sends for a barcode analysis. */
    static Map<String, String> productText(String text) {
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("(?:^|, )([a-z][a-z0-9_-]*):").matcher(text);
        List<int[]> keys = new ArrayList<>();
        while (m.find()) {
            keys.add(new int[]{m.start(1), m.end()});
        }
        for (int i = 0; i < keys.size(); i++) {
            int end = i + 1 < keys.size() ? keys.get(i + 1)[0] - 2 : text.length();
            String value = text.substring(keys.get(i)[1], Math.max(keys.get(i)[1], end)).trim();
            if (!value.isEmpty() && !value.equals("null")) {
                values.put(text.substring(keys.get(i)[0], keys.get(i)[1] - 1), value);
            }
        }
        return values;
    }

    static double number(String text) {
        if (text == null) {
            return 0;
        }
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text.replace(',', '.'));
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    private Foods() {
    }
}
