-- The backend stand-in: check-in. 孙明 (checker) is a guard for the check-in tests, which give him shifts placed
-- around the clock; he belongs to no point's team, so that the teams the other screens list stay as seeded.
INSERT INTO users (user_no, company_no, login_name, true_name, password, first_login, is_point_charge, point_no) VALUES
    ('U901', 'C001', 'checker', '孙明', LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8('123456')))), '2', '0', NULL);
