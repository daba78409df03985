-- Tables read by OrderXml.sql2Order beside the orders table that OrderXml.createOrderTable makes.
create table customers (
    customer_id varchar(5) not null,
    customer_name varchar(40) not null
);
create table items (
    item_id varchar(5) not null,
    item_name varchar(40) not null
);
