/*
 * Holds the barcode lookup reply from analysisBarcode: the product code, an integer status with
 * its text, and a Product with names, quantities, brand and per-100 g nutrient values, all kept as
 * strings. Gson's SerializedName maps the hyphenated JSON keys onto Java fields, since a hyphen
 * can't appear in an identifier. Product.getParamQ turns the product back into a single key:value
 * line that uses the JSON key spelling, while toString uses the Java field names.
 */
package com.l231116.aicalorie.model;

import com.google.gson.annotations.SerializedName;

public class OpenFoodFact {

    public String code;
    public int status;
    public Product product;
    public String status_verbose;

    @Override
    public String toString() {
        return "OpenFoodFact{" +
                "code='" + code + '\'' +
                ", status=" + status +
                ", product=" + product +
                ", status_verbose='" + status_verbose + '\'' +
                '}';
    }

    /**
     * Only fields with a SerializedName read a key other than their own name, and the rest,
     * fiber_value included, match keys spelled exactly like the field.
     */
    public static class Product {

        public String product_name_en;
        public String product_name;
        public String product_quantity;
        public String serving_quantity;
        public String product_quantity_unit;
        public String serving_size;
        public String brands;
        /**
         * Gson reads a JSON number into a String field as its text, so numeric values such as
         * these arrive unparsed.
         */
        public String carbohydrates_100g;
        /**
         * Without this annotation Gson would look for energy_kcal_100g, so a reply that uses
         * energy-kcal_100g would leave the field null.
         */
        @SerializedName("energy-kcal_100g")
        public String energy_kcal_100g;
        public String proteins_100g;
        public String fat_100g;
        @SerializedName("saturated-fat_100g")
        public String saturated_fat_100g;
        @SerializedName("trans-fat_100g")
        public String trans_fat_100g;
        @SerializedName("fruits-vegetables-legumes-estimate-from-ingredients_100g")
        public String fruits_vegetables_legumes_estimate_from_ingredients_100g;
        @SerializedName("fruits-vegetables-nuts-estimate-from-ingredients_100g")
        public String fruits_vegetables_nuts_estimate_from_ingredients_100g;
        @SerializedName("nova-group_100g")
        public String nova_group_100g;
        @SerializedName("nutrition-score-fr_100g")
        public String nutrition_score_fr_100g;
        public String salt_100g;
        public String sodium_100g;
        public String sugars_100g;
        public String fiber_value;
        public String calcium_100g;
        @SerializedName("vitamin-a_100g")
        public String vitamin_a_100g;
        @SerializedName("vitamin-c_100g")
        public String vitamin_c_100g;

        /**
         * Builds one comma-separated line of key:value pairs that covers all 24 product fields,
         * each named by its JSON key, in a fixed order that differs from the declaration order.
         * StringBuilder appends a null field as the text null. So with only product_name_en "Oat
         * Milk" and product_quantity "1000" set, the line begins product_name_en:Oat Milk,
         * product_quantity:1000, carbohydrates_100g:null. Adding a field means adding a pair here
         * and an entry in toString.
         */
        public String getParamQ() {
            StringBuilder stringBuilder = new StringBuilder();
            // Every pair after the first starts with ", ", so the line has no leading or trailing
            // separator.
            stringBuilder.append("product_name_en").append(":")
                    .append(product_name_en)
                    .append(", product_quantity").append(":")
                    .append(product_quantity)
                    .append(", carbohydrates_100g").append(":")
                    .append(carbohydrates_100g)
                    .append(", energy-kcal_100g").append(":")
                    .append(energy_kcal_100g)
                    .append(", proteins_100g").append(":")
                    .append(proteins_100g)
                    .append(", fat_100g").append(":")
                    .append(fat_100g)
                    .append(", fruits-vegetables-legumes-estimate-from-ingredients_100g").append(":")
                    .append(fruits_vegetables_legumes_estimate_from_ingredients_100g)
                    .append(", fruits-vegetables-nuts-estimate-from-ingredients_100g").append(":")
                    .append(fruits_vegetables_nuts_estimate_from_ingredients_100g)
                    .append(", nova-group_100g").append(":")
                    .append(nova_group_100g)
                    .append(", nutrition-score-fr_100g").append(":")
                    .append(nutrition_score_fr_100g)
                    .append(", salt_100g").append(":")
                    .append(salt_100g)
                    .append(", saturated-fat_100g").append(":")
                    .append(saturated_fat_100g)
                    .append(", sodium_100g").append(":")
                    .append(sodium_100g)
                    .append(", sugars_100g").append(":")
                    .append(sugars_100g)
                    .append(", fiber_value").append(":")
                    .append(fiber_value)
                    .append(", calcium_100g").append(":")
                    .append(calcium_100g)
                    .append(", vitamin-a_100g").append(":")
                    .append(vitamin_a_100g)
                    .append(", vitamin-c_100g").append(":")
                    .append(vitamin_c_100g)
                    .append(", trans-fat_100g").append(":")
                    .append(trans_fat_100g)
                    .append(", serving_quantity").append(":")
                    .append(serving_quantity)
                    .append(", brands").append(":")
                    .append(brands)
                    .append(", product_name").append(":")
                    .append(product_name)
                    .append(", product_quantity_unit").append(":")
                    .append(product_quantity_unit)
                    .append(", serving_size").append(":")
                    .append(serving_size)
                    ;
            return stringBuilder.toString();
        }

        /**
         * Unlike getParamQ, the labels here are the Java field names and the values are wrapped in
         * single quotes, so the text differs from getParamQ's even for the same product.
         */
        @Override
        public String toString() {
            return "Product{" +
                    "product_name_en='" + product_name_en + '\'' +
                    ", product_quantity='" + product_quantity + '\'' +
                    ", carbohydrates_100g='" + carbohydrates_100g + '\'' +
                    ", energy_kcal_100g='" + energy_kcal_100g + '\'' +
                    ", proteins_100g='" + proteins_100g + '\'' +
                    ", fat_100g='" + fat_100g + '\'' +
                    ", fruits_vegetables_legumes_estimate_from_ingredients_100g='" + fruits_vegetables_legumes_estimate_from_ingredients_100g + '\'' +
                    ", fruits_vegetables_nuts_estimate_from_ingredients_100g='" + fruits_vegetables_nuts_estimate_from_ingredients_100g + '\'' +
                    ", nova_group_100g='" + nova_group_100g + '\'' +
                    ", nutrition_score_fr_100g='" + nutrition_score_fr_100g + '\'' +
                    ", salt_100g='" + salt_100g + '\'' +
                    ", saturated_fat_100g='" + saturated_fat_100g + '\'' +
                    ", sodium_100g='" + sodium_100g + '\'' +
                    ", sugars_100g='" + sugars_100g + '\'' +
                    ", fiber_value='" + fiber_value + '\'' +
                    ", calcium_100g='" + calcium_100g + '\'' +
                    ", vitamin_a_100g='" + vitamin_a_100g + '\'' +
                    ", vitamin_c_100g='" + vitamin_c_100g + '\'' +
                    ", trans_fat_100g='" + trans_fat_100g + '\'' +
                    ", serving_quantity='" + serving_quantity + '\'' +
                    ", serving_size='" + serving_size + '\'' +
                    ", brands='" + brands + '\'' +
                    ", product_name='" + product_name + '\'' +
                    ", product_quantity_unit='" + product_quantity_unit + '\'' +
                    '}';
        }
    }
}
